package com.fennotro.wallet.money_transfer.dmt;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

/**
 * A done transfer (the Transaction extra): beneficiary, account, amount, status, transaction id,
 * bank reference and the charge, on TransactionHistoryDetails' screen.
 */
public class DMTReceipt extends TransactionHistoryDetails {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_dmt_receipt);
    }
}
