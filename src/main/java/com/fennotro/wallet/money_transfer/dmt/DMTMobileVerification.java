package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;

import com.fennotro.VerifyMobile;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.TransactionCodes;
import app.util.FieldValidator;

/**
 * Where a money transfer starts: the sender's mobile number goes to DMT_SENDER; a sender the
 * server knows goes on to DMTBeneficiaries, an unknown one to DMTSenderRegistration.
 */
public class DMTMobileVerification extends VerifyMobile {

    {
        endpoint = ApiEndpoints.DMT_SENDER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendButton.setText(R.string.next);
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            Class<?> next = response.equals(TransactionCodes.REGISTERED.toString()) ? DMTBeneficiaries.class : DMTSenderRegistration.class;
            startActivity(new Intent(this, next).putExtra("MobileNumber", FieldValidator.getText(mobileField)));
        }
    }
}
