/*
 * Click handler for the payment-gateway choice in the add-money options: it closes the dialog,
 * then opens the AddMoneyPG screen through an explicit intent from the stored context.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.AddMoneyPG;

/**
 * Add-money option payment gateway: closes the options dialog and opens AddMoneyPG.
 */
public class PaymentGatewayClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public PaymentGatewayClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The explicit intent carries no extras, so the opened screen starts without any amount or
        // other data.
        context.startActivity(new Intent(context, AddMoneyPG.class));
    }
}
