package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.ViewUtils;

/**
 * Sign-up: takes the email address and opens Registration with the verified mobile number, the
 * address and the refer code. No endpoint sends an email code, so a valid address is enough.
 */
public class CustomerEmailVerification extends AppCompatActivity {

    public EditText emailField;
    public Button nextButton;
    public String mobileNumber = "", referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        emailField = findViewById(R.id.txtEmailID);
        nextButton = findViewById(R.id.btnNext);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

        ViewUtils.applyClickEffect(nextButton);
    }

    public void onNextClick(View view) {
        if (FieldValidator.textEquals(emailField, "")) {
            emailField.setError(getResources().getString(R.string.please_enter_email_id));
            emailField.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(FieldValidator.getText(emailField)).matches()) {
            emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailField.requestFocus();
        } else {
            startActivity(nextScreen().putExtra("MobileNumber", mobileNumber).putExtra("EmailID", FieldValidator.getText(emailField)));
            finish();
        }
    }

    /** The registration form the verified number and address go on to. */
    public Intent nextScreen() {
        return new Intent(this, Registration.class).putExtra("ReferCode", referCode);
    }
}
