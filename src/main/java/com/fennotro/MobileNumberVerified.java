/*
 * Registration step that takes the verified mobile number and referral code from its intent and,
 * when Next is pressed, forwards both to CustomerEmailVerification. It finishes itself so that
 * Back does not return here.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ViewUtils;

public class MobileNumberVerified extends AppCompatActivity {
    public Button nextButton;
    public String mobileNumber = "", referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        nextButton = findViewById(R.id.btnNext);

        ViewUtils.applyClickEffect(nextButton);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, both fields keep their empty-string
        // defaults and those empty values are passed on.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }
    }

    public void onNextClick(View view) {
        Intent intent = new Intent(this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        finish();
    }
}
