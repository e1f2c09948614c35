/*
 * Handles a reset click on the DTH screen by closing the given dialog, clearing the form back to
 * its defaults and reloading the activity's recent recharges.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

public class DthResetListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthResetListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The amount goes back to "0" rather than empty, while the number, name and operator
        // fields are emptied.
        activity.amount.setText("0");
        activity.customerNumber.setText("");
        activity.customerName.setText("");
        activity.operatorName.setText("");
        activity.loadRecentRecharges();
    }
}
