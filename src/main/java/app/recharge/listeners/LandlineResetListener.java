/*
 * Handles a reset click on the landline screen: closes the dialog, sets the STD code to "0",
 * empties operator, name, amount, number and due date, then calls the form-cleared hook.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Landline;

public class LandlineResetListener implements View.OnClickListener {
    public final Landline activity;
    public final AlertDialog dialog;

    public LandlineResetListener(Landline activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The STD code gets "0" while every other input is emptied.
        activity.stdCodeInput.setText("0");
        activity.operatorInput.setText("");
        activity.customerNameInput.setText("");
        activity.amountInput.setText("");
        activity.landlineNumberInput.setText("");
        activity.dueDateInput.setText("");
        activity.onFormCleared();
    }
}
