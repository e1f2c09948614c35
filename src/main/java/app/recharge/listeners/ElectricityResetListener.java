package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.Electricity;

import java.util.ArrayList;

public class ElectricityResetListener implements View.OnClickListener {
    public final Electricity activity;
    public final b.b.c.h_2 dialog;

    public ElectricityResetListener(Electricity activity, b.b.c.h_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Amount and operator id reset to "0", the other fields to empty.
        activity.amountInput.setText("0");
        activity.operatorIdView.setText("0");
        activity.consumerNumberInput.setText("");
        activity.customerNameInput.setText("");
        activity.billingUnitInput.setText("");
        activity.dueDateInput.setText("");
        // Replaced, not cleared, so anyone still holding the old list keeps its entries.
        activity.parameterList = new ArrayList<>();
        // Runs last, after every field is reset.
        activity.onFormCleared();
    }
}
