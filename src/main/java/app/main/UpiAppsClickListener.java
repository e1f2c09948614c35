/*
 * Click handler for the UPI-apps choice in the add-money options: it closes the options dialog,
 * then starts the SelectUPIApp screen from the given context.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.SelectUPIApp;

/**
 * Add-money option UPI apps: closes the options dialog and opens SelectUPIApp.
 */
public class UpiAppsClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public UpiAppsClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Started without extras or flags, so the context has to be an Activity.
        context.startActivity(new Intent(context, SelectUPIApp.class));
    }
}
