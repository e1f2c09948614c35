/*
 * Points WalletSummary's screen at the DMT wallet: the instance initializer sets both endpoints at
 * construction, before the inherited onCreate runs, and the title is then replaced.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.WalletSummary;

import app.core.ApiEndpoints;

/**
 * WalletSummary on the DMT wallet: its ledger and balance.
 */
public class DMTWalletSummary extends WalletSummary {

    {
        summaryEndpoint = ApiEndpoints.DMT_WALLET_SUMMARY;
        balanceEndpoint = ApiEndpoints.DMT_WALLET_BALANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_dmt_wallet_summary);
    }
}
