/*
 * Handles a tap on the from-bank list of the FundRequest screen by copying the chosen BankItem's
 * id into that screen's fromBankIdView.
 */
package app.core.wallet;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.FundRequest;

import app.core.data.BankItem;

/**
 * Keeps the id of the picked from-bank for the fund request.
 */
public class FromBankClickListener implements AdapterView.OnItemClickListener {
    public final FundRequest activity;

    public FromBankClickListener(FundRequest activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter has to hold BankItem objects, because the item is cast without a check.
        BankItem bank = (BankItem) parent.getItemAtPosition(position);
        activity.fromBankIdView.setText(bank.id);
    }
}
