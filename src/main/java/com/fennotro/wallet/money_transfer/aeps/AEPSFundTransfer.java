package com.fennotro.wallet.money_transfer.aeps;

import android.os.Bundle;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;

import java.util.HashMap;

/**
 * SettlementTransfer's screen for the bank account chosen in AEPSBeneficiaries (extras ID and
 * Name): the amount goes to that account (AEPS_FUND_TRANSFER).
 */
public class AEPSFundTransfer extends SettlementTransfer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_aeps_fund_transfer);
        nameText.setText(getIntent().getStringExtra("Name"));
    }

    @Override
    public void send(HashMap<String, String> params) {
        params.put("beneficiary_id", AppUtils.encode(getIntent().getStringExtra("ID")));
        new ApiRequest2(this, this, ApiEndpoints.AEPS_FUND_TRANSFER, params, this, true).execute();
    }
}
