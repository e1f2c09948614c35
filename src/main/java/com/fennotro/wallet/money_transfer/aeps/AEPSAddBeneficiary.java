package com.fennotro.wallet.money_transfer.aeps;

import android.os.Bundle;
import android.view.View;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.AddBank;

import app.core.ApiEndpoints;

/**
 * AddBank's form without the bank name, adding a bank account to settle the AEPS balance to
 * (AEPS_ADD_BENEFICIARY); a stored account closes the screen with RESULT_OK.
 */
public class AEPSAddBeneficiary extends AddBank {

    {
        endpoint = ApiEndpoints.AEPS_ADD_BENEFICIARY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_aeps_add_beneficiary);
        findViewById(R.id.tilBankName).setVisibility(View.GONE);
    }
}
