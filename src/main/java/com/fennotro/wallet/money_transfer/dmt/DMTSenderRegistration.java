/*
 * Checks that a name is typed, then posts it with the mobile number from the intent to
 * DMT_SENDER_REGISTRATION. On the SUCCESS code it replaces itself with DMTVerificationCode,
 * passing the number on. The number is read once in onCreate and reused for both the request and
 * the next intent.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;
import app.util.FieldValidator;

import java.util.HashMap;

/**
 * Registers a new sender (the MobileNumber extra) under the name typed; the server sends the
 * sender a code, which DMTVerificationCode takes.
 */
public class DMTSenderRegistration extends AppCompatActivity implements ResponseListener {

    public EditText nameField;
    public Button registerButton;
    /**
     * Passed on from DMTMobileVerification as the MobileNumber extra.
     */
    public String mobileNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_sender_registration);
        getSupportActionBar().setTitle(R.string.title_dmt_sender_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameField = findViewById(R.id.txtName);
        registerButton = findViewById(R.id.btnRegister);
        mobileNumber = getIntent().getStringExtra("MobileNumber");

        ViewUtils.applyClickEffect(registerButton);
    }

    public void onRegisterClick(View view) {
        // An empty name stops here with the error shown, and nothing is sent.
        if (FieldValidator.textEquals(nameField, "")) {
            nameField.setError(getResources().getString(R.string.dmt_enter_sender_name));
            nameField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", AppUtils.encode(mobileNumber));
            // FieldValidator adds the field's text under the key "name".
            FieldValidator.putText(nameField, params, "name");
            new ApiRequest2(this, this, ApiEndpoints.DMT_SENDER_REGISTRATION, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // This screen checks SUCCESS, not the TRANSFER_SUCCESS code the transfer screens use.
            // finish means back from the verification screen skips this form.
            if (response.equals(TransactionCodes.SUCCESS.toString())) {
                startActivity(new Intent(this, DMTVerificationCode.class).putExtra("MobileNumber", mobileNumber));
                finish();
            } else {
                // Any other code shows a generic failure and keeps the form for another try.
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.registration_failed));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
