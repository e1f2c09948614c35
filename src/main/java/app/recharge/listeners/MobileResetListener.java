/*
 * Handles a reset click on the mobile screen: closes the dialog, sets balance and payable to "0",
 * empties the mobile, amount, operator, name and plan inputs, replaces the plan list and calls the
 * form-cleared hook.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;

import java.util.ArrayList;

public class MobileResetListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileResetListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.balanceView.setText("0");
        activity.payableView.setText("0");
        activity.mobileInput.setText("");
        activity.amountInput.setText("");
        activity.operatorInput.setText("");
        activity.customerNameInput.setText("");
        activity.planInput.setText("");
        // A fresh empty list is assigned rather than the old one being cleared.
        activity.planList = new ArrayList<>();
        activity.onFormCleared();
    }
}
