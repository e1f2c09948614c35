package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.ViewUtils;
import app.util.FieldValidator;

/**
 * Member sign-up: checks the typed code against the one MobileVerification got for the number and
 * goes on to EmailVerification.
 */
public class VerifyMobileOTP extends AppCompatActivity {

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
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
        }

        ViewUtils.applyClickEffect(verifyButton);
    }

    public void onVerifyClick(View view) {
        if (FieldValidator.isEmpty(otpField, "")) {
            otpField.setError(getResources().getString(R.string.members_please_enter_otp));
            otpField.requestFocus();
        } else if (!FieldValidator.getText(otpField).equals(otp)) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.invalid_code));
        } else {
            Intent intent = new Intent(this, EmailVerification.class);
            intent.putExtra("MobileNumber", mobileNumber);
            startActivity(intent);
            finish();
        }
    }
}
