package com.fennotro;

import android.content.Intent;

import com.fennotro.other_services.MobileVerification;

/**
 * First step of sign-up, as the member sign-up's MobileVerification: checks that the number is
 * free (SEND_OTP), has a code sent to it (RESEND_OTP) and hands the code to
 * CustomerVerifyMobileOTP.
 */
public class CustomerMobileVerification extends MobileVerification {

    @Override
    public void onResponse(String response, boolean error) {
        if (!error && requestState.compareTo(REQUEST_VERIFY) == 0 && !response.equals("1")) {
            startActivity(new Intent(this, CustomerVerifyMobileOTP.class)
                    .putExtra("MobileNumber", mobileField.getText().toString().trim())
                    .putExtra("OTP", response));
            finish();
        } else {
            super.onResponse(response, error);
        }
    }
}
