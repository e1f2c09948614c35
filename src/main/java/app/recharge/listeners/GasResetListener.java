/*
 * Handles a reset click on the gas screen: closes the dialog, sets the amount to "0", empties the
 * customer id and operator fields, then reloads recent recharges.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Gas;

public class GasResetListener implements View.OnClickListener {
    public final Gas activity;
    public final AlertDialog dialog;

    public GasResetListener(Gas activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The amount gets "0" rather than empty, unlike the other inputs.
        activity.amountInput.setText("0");
        activity.customerIdInput.setText("");
        activity.operatorInput.setText("");
        activity.operatorIdText.setText("");
        activity.loadRecentRecharges();
    }
}
