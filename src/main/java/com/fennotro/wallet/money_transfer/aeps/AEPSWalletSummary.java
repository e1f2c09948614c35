/*
 * Points the inherited WalletSummary screen at the AEPS ledger and balance endpoints, and changes
 * only the title.
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.WalletSummary;

import app.core.ApiEndpoints;

/**
 * WalletSummary's screen on the AEPS ledger and the AEPS balance.
 */
public class AEPSWalletSummary extends WalletSummary {

    {
        // Instance initializers run before onCreate, so both endpoints are set before any
        // lifecycle code of WalletSummary reads them.
        summaryEndpoint = ApiEndpoints.AEPS_WALLET_SUMMARY;
        balanceEndpoint = ApiEndpoints.AEPS_BALANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_aeps_wallet_summary);
    }
}
