/*
 * Click handler for the UPI choice in the add-money options: it dismisses the dialog first, then
 * starts the AddMoney screen from the stored context.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.AddMoney;

/**
 * Add-money option UPI: closes the options dialog and opens AddMoney.
 */
public class UpiClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public UpiClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The explicit intent has no new-task flag, so it needs an Activity context.
        context.startActivity(new Intent(context, AddMoney.class));
    }
}
