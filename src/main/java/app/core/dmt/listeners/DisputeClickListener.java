/*
 * Handles a click by starting the Dispute screen from the held MoneyTransfer activity, with no
 * extras. The held activity is both the Intent's context and its starter.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.Dispute;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens the dispute screen.
 */
public class DisputeClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public DisputeClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Dispute.class);
        activity.startActivity(intent);
    }
}
