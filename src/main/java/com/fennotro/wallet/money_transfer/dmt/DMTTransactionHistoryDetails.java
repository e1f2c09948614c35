package com.fennotro.wallet.money_transfer.dmt;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

/**
 * One transfer of DMTTransactionHistory (the Transaction extra), on TransactionHistoryDetails'
 * screen, whose Dispute opens Dispute for it.
 */
public class DMTTransactionHistoryDetails extends TransactionHistoryDetails {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_dmt_transaction_history_details);
    }
}
