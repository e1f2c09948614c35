/*
 * Verifies a new sender's code in two steps: onVerifyClick checks the field locally and, when it
 * has text, posts the encoded mobile number and the code to the sender-verification endpoint with
 * this activity as listener; onResponse then either moves on or warns.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.view.View;

import com.fennotro.VerifyOTP;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.util.FieldValidator;

import java.util.HashMap;

/**
 * Takes the code the server sent a new sender (the MobileNumber extra); the server checks it, and
 * the verified sender goes on to DMTBeneficiaries.
 */
public class DMTVerificationCode extends VerifyOTP implements ResponseListener {

    @Override
    public void onVerifyClick(View view) {
        if (FieldValidator.textEquals(otpField, "")) {
            otpField.setError(getResources().getString(R.string.please_enter_otp));
            otpField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The number is sent encoded but passed on to DMTBeneficiaries just as it came in the
            // intent.
            params.put("mobile", AppUtils.encode(getIntent().getStringExtra("MobileNumber")));
            FieldValidator.putText(otpField, params, "otp");
            new ApiRequest2(this, this, ApiEndpoints.DMT_VERIFY_SENDER, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Only a body equal to SUCCESS's text passes; any other reply gives the invalid-code
            // warning and keeps the screen open for another try.
            if (response.equals(TransactionCodes.SUCCESS.toString())) {
                startActivity(new Intent(this, DMTBeneficiaries.class).putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber")));
                finish();
            } else {
                AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.invalid_code));
            }
        }
    }
}
