/*
 * Click handler for one button of the add-money options dialog: it dismisses that dialog first,
 * then starts the FundRequest screen from the given context.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.FundRequest;

/**
 * Add-money option bank: closes the options dialog and opens FundRequest.
 */
public class BankClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public BankClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The intent has no new-task flag, so the context is expected to be an Activity.
        context.startActivity(new Intent(context, FundRequest.class));
    }
}
