/*
 * Handles a click by starting DMTCharges from the MoneyTransfer activity it holds, with no extras.
 * The activity serves both as the Intent's context and as the one that starts it.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens the money-transfer charges.
 */
public class ChargesClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public ChargesClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }
}
