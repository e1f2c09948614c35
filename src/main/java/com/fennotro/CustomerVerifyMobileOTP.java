package com.fennotro;

import android.content.Intent;

/**
 * Sign-up: checks the typed code against the one CustomerMobileVerification got for the number
 * and goes on to MobileNumberVerified.
 */
public class CustomerVerifyMobileOTP extends VerifyOTP {

    @Override
    public Intent nextScreen() {
        // Nothing earlier in sign-up takes a refer code, so it goes on empty.
        return new Intent(this, MobileNumberVerified.class).putExtra("ReferCode", "");
    }
}
