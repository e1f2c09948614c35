/*
 * Opens the fund transfer request screen for the tapped list row, handing over the row's account
 * details and the owner's credit, debit and DMT wallet flags as Intent extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;

public class FundTransferItemClickListener implements AdapterView.OnItemClickListener {
    public final FundTransfer owner;

    public FundTransferItemClickListener(FundTransfer fundTransfer) {
        this.owner = fundTransfer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from owner.listView's adapter at the tapped position and must be a
        // FundTransfer.Item, or the cast throws.
        FundTransfer.Item item = (FundTransfer.Item) owner.listView.getAdapter().getItem(position);
        Intent intent = new Intent(owner, FundTransferRequest.class);
        intent.putExtra("ID", item.id);
        intent.putExtra("FirstName", item.firstName);
        intent.putExtra("LastName", item.lastName);
        intent.putExtra("Balance", item.balance);
        intent.putExtra("DisplayID", item.displayId);
        intent.putExtra("is_credit", owner.isCredit);
        intent.putExtra("is_debit", owner.isDebit);
        intent.putExtra("is_dmt_wallet", owner.isDmtWallet);
        intent.putExtra("BusinessName", item.businessName);
        // Started for a result, so the answer returns to owner's onActivityResult tagged with
        // request code 555.
        owner.startActivityForResult(intent, 555);
    }
}
