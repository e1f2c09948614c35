package com.fennotro.reports;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.TransactionHistory;

/**
 * The report of the recharge in the recharge_id extra: the same list as the wallet's
 * TransactionHistory, under its own title.
 */
public class TransactionReport extends TransactionHistory {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.recharge_transaction_report);
    }
}
