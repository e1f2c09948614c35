/*
 * Click handler for one add-money option: it dismisses the options dialog, then launches the
 * add-money activity imported here from the stored context.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.AddMoneyICICI;

/**
 * Add-money option ICICI: closes the options dialog and opens AddMoneyICICI.
 */
public class IciciClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public IciciClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // No new-task flag is set, so this relies on the context being an Activity.
        context.startActivity(new Intent(context, AddMoneyICICI.class));
    }
}
