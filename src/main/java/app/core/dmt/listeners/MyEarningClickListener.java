/*
 * Handles a click by starting DMTMyEarning from the held MoneyTransfer activity, with no extras.
 * The clicked view is ignored, so one instance can serve several views.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens the money-transfer earnings.
 */
public class MyEarningClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public MyEarningClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
