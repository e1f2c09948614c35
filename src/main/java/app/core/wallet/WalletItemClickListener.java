/*
 * Handles a tap on a ledger row of the WalletSummary screen by showing that TransactionItem's
 * remark as an info message through AppUtils.showMessage.
 */
package app.core.wallet;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.WalletSummary;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.TransactionItem;

/**
 * A tapped ledger row shows its remark.
 */
public class WalletItemClickListener implements AdapterView.OnItemClickListener {
    public final WalletSummary activity;

    public WalletItemClickListener(WalletSummary activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter has to hold TransactionItem objects, because the item is cast without
        // a check.
        TransactionItem item = (TransactionItem) parent.getItemAtPosition(position);
        AppUtils.showMessage(activity, MessageType.INFO, item.remark);
    }
}
