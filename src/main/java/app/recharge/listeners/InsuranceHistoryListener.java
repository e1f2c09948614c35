package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;

import com.fennotro.recharge.Insurance;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens the history screen for one recharge, picking the screen from its status string.
 */
public class InsuranceHistoryListener implements View.OnClickListener {
    public final String status, rechargeId;
    public final Insurance activity;

    public InsuranceHistoryListener(Insurance activity, String status, String rechargeId) {
        this.activity = activity;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        // status must be non-null because equals is called on it; matching is exact and
        // case-sensitive.
        Intent intent;
        // Wallet statuses open the wallet history, all others the transaction report
        if (status.equals(TransactionStatus.WALLET_CREDIT.toString()) || status.equals(TransactionStatus.WALLET_DEBIT.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }

        // Both target screens read the id under the same "recharge_id" key.
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
