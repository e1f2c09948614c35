/*
 * Handles a reset click on the insurance screen: closes the dialog, sets the premium to "0",
 * empties the policy, name, date and mobile inputs, then calls the activity's form-cleared hook.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Insurance;

public class InsuranceResetListener implements View.OnClickListener {
    public final Insurance activity;
    public final AlertDialog dialog;

    public InsuranceResetListener(Insurance activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.premiumInput.setText("0");
        activity.policyNumberInput.setText("");
        activity.nameInput.setText("");
        activity.dateInput.setText("");
        activity.mobileInput.setText("");
        // Called last, so the hook sees every field already reset.
        activity.onFormCleared();
    }
}
