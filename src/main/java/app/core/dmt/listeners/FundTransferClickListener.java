package app.core.dmt.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

/**
 * Opens fund transfer to members from the money-transfer wallet, with credit and debit as the
 * account's flags allow.
 */
public class FundTransferClickListener implements View.OnClickListener {
    public final MoneyTransfer activity;

    public FundTransferClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        intent.putExtra("isCredit", activity.transferEnabledCredit);
        intent.putExtra("isDebit", activity.transferEnabledDebit);
        intent.putExtra("isDmtWallet", true);
        activity.startActivity(intent);
    }
}
