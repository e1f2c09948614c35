/*
 * Compares the code typed in with the code passed as the OTP extra and, on a match, starts
 * nextScreen() with the number and closes itself. onCreate fills mobileNumber and otp once, and
 * onVerifyClick only reads them. Subclasses change where a verified number goes by overriding
 * nextScreen() alone.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ViewUtils;

/**
 * Forgotten password: checks the typed code against the one VerifyMobile got for the number and
 * opens ForgotPassword for that number.
 */
public class VerifyOTP extends AppCompatActivity {

    public EditText otpField;
    public Button verifyButton;
    public String mobileNumber = "", otp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        otpField = findViewById(R.id.txtOTP);
        verifyButton = findViewById(R.id.btnVerify);

        Intent intent = getIntent();
        // If either extra is missing, both fields stay empty strings.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
        }

        ViewUtils.applyClickEffect(verifyButton);
    }

    public void onVerifyClick(View view) {
        if (FieldValidator.textEquals(otpField, "")) {
            otpField.setError(getResources().getString(R.string.please_enter_otp));
            otpField.requestFocus();
        } else if (!FieldValidator.getText(otpField).equals(otp)) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.invalid_code));
        } else {
            // MobileNumber is added after nextScreen() returns, so an overriding screen's intent
            // gets it too.
            startActivity(nextScreen().putExtra("MobileNumber", mobileNumber));
            finish();
        }
    }

    /** The screen the verified number goes on to. */
    public Intent nextScreen() {
        return new Intent(this, ForgotPassword.class);
    }
}
