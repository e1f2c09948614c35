package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.DTHActivity;

public class DthResetListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final b.b.c.h_2 dialog;

    public DthResetListener(DTHActivity activity, b.b.c.h_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then every field is reset.
        dialog.dismiss();
        activity.amountInput.setText("0");
        activity.customerIdInput.setText("");
        activity.customerNameInput.setText("");
        activity.operatorInput.setText("");
        // Runs last, so it sees all fields already reset.
        activity.onFormCleared();
    }
}
