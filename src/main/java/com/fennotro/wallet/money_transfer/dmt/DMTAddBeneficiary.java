package com.fennotro.wallet.money_transfer.dmt;

import android.os.Bundle;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.AddBank;

import app.core.ApiEndpoints;
import app.core.AppUtils;

import java.util.HashMap;

/**
 * AddBank's form and checks for a beneficiary's bank account, added to the sender in the
 * MobileNumber extra.
 */
public class DMTAddBeneficiary extends AddBank {

    {
        endpoint = ApiEndpoints.DMT_ADD_BENEFICIARY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_dmt_add_beneficiary);
    }

    @Override
    public void send(HashMap<String, String> params) {
        params.put("mobile", AppUtils.encode(getIntent().getStringExtra("MobileNumber")));
        super.send(params);
    }
}
