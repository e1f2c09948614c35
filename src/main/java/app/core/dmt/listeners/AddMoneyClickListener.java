/*
 * Handles a click by opening FundRequest with the extra "isDMT" set to true, so that the request
 * targets the money-transfer wallet. The MoneyTransfer activity it holds both builds and starts
 * the Intent.
 */
package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens a fund request for the money-transfer wallet.
 */
public class AddMoneyClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public AddMoneyClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FundRequest.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
