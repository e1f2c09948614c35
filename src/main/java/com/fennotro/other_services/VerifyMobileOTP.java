package com.fennotro.other_services;

import android.content.Intent;

import com.fennotro.VerifyOTP;

/**
 * Member sign-up: checks the typed code against the one MobileVerification got for the number and
 * goes on to EmailVerification.
 */
public class VerifyMobileOTP extends VerifyOTP {

    @Override
    public Intent nextScreen() {
        return new Intent(this, EmailVerification.class);
    }
}
