/*
 * Opens a history screen for one gas recharge when clicked, choosing the wallet history or the
 * transaction report from the stored status and passing the recharge id as the "recharge_id"
 * extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;

import com.fennotro.recharge.Gas;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class GasHistoryListener implements View.OnClickListener {
    public final String status, rechargeId;
    public final Gas activity;

    public GasHistoryListener(Gas activity, String status, String rechargeId) {
        this.activity = activity;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Wallet statuses open the wallet history, all others the transaction report
        if (status.equals(TransactionStatus.WALLET_CREDIT.toString()) || status.equals(TransactionStatus.WALLET_DEBIT.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }

        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
