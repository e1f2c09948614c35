/*
 * Handles a click by starting DMTWalletSummary from the held MoneyTransfer activity, with no
 * extras. The activity reference is final and is set once by the constructor.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens the money-transfer wallet summary.
 */
public class WalletSummaryClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public WalletSummaryClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }
}
