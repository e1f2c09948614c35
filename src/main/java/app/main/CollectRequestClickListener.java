/*
 * Click handler for the collect-request button of the add-money options: it closes the options
 * dialog and then starts the CollectPayRequest screen from the stored context.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.CollectPayRequest;

/**
 * Add-money option collect request: closes the options dialog and opens CollectPayRequest.
 */
public class CollectRequestClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public CollectRequestClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the new screen starts, so it is not still showing when
        // the user comes back.
        dialog.dismiss();
        context.startActivity(new Intent(context, CollectPayRequest.class));
    }
}
