package com.fennotro.other_services;

import android.content.Intent;

import com.fennotro.CustomerEmailVerification;

/**
 * Member sign-up: takes the member's email address and opens MemberRegistration with the verified
 * mobile number and the address. No endpoint sends an email code, so a valid address is enough.
 */
public class EmailVerification extends CustomerEmailVerification {

    @Override
    public Intent nextScreen() {
        return new Intent(this, MemberRegistration.class);
    }
}
