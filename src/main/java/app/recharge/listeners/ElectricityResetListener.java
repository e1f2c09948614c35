/*
 * Handles a reset click on the electricity screen: closes the dialog, clears the consumer,
 * provider, billing unit and mobile inputs, drops the city list and reloads recent recharges.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Electricity;

import java.util.ArrayList;

public class ElectricityResetListener implements View.OnClickListener {
    public final Electricity activity;
    public final AlertDialog dialog;

    public ElectricityResetListener(Electricity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The electricity parameter and operator id reset to "0", the other fields to empty.
        activity.electricityParameterView.setText("0");
        activity.operatorIdInput.setText("0");
        activity.consumerNumberInput.setText("");
        activity.providerInput.setText("");
        activity.billingUnitInput.setText("");
        activity.customerMobileInput.setText("");
        // A new empty list replaces the old one instead of clearing it, so anything still holding
        // the previous list keeps its entries.
        activity.cityList = new ArrayList<>();
        activity.loadRecentRecharges();
    }
}
