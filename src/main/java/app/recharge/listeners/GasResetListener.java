package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.Gas;

public class GasResetListener implements View.OnClickListener {
    public final Gas activity;
    public final b.b.c.h_2 dialog;

    public GasResetListener(Gas activity, b.b.c.h_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then the fields are reset.
        dialog.dismiss();
        activity.amountInput.setText("0");
        activity.consumerNumberInput.setText("");
        activity.customerNameInput.setText("");
        activity.dueDateInput.setText("");
        // Runs last, so it sees all fields already reset.
        activity.onFormCleared();
    }
}
