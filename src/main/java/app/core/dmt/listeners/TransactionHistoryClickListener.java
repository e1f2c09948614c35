/*
 * Handles a click by starting DMTTransactionHistory from the held MoneyTransfer activity, with no
 * extras or filters. The clicked view is ignored, so the same instance can be attached to several
 * views.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens the money-transfer transaction history.
 */
public class TransactionHistoryClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public TransactionHistoryClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
