package com.fennotro.profile;

import android.content.Context;
import android.os.Bundle;

import com.fennotro.ForgotPassword;
import com.fennotro.m2recharge.R;

import app.core.AppUtils;
import app.core.TransactionCodes;

/**
 * Sets a new password for the signed-in number, as ForgotPassword does, and keeps the saved login
 * in step so that later requests carry the new password.
 */
public class ChangePassword extends ForgotPassword {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.profile_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mobileNumber = AppUtils.customerDetails.mobile;
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error && response.equals(TransactionCodes.SUCCESS.toString())) {
            getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                    .putString("password", AppUtils.encode(newPasswordField.getText().toString().trim()))
                    .apply();
        }
        super.onResponse(response, error);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
