/*
 * Handles a click by starting DMTMobileVerification from the held MoneyTransfer activity with no
 * extras. Because verification of the sender's mobile is where a transfer begins, no sender data
 * is passed in.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens the sender's mobile verification, where a money transfer starts.
 */
public class MoneyTransferClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public MoneyTransferClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTMobileVerification.class);
        activity.startActivity(intent);
    }
}
