/*
 * Takes a mobile number, sends it to the server and, when the reply carries a code, hands the
 * number and that code to VerifyOTP and closes itself. The number is checked on the device first,
 * so a request only goes out for exactly ten characters that AppUtils also accepts. The endpoint
 * field is read at click time, so a subclass or caller that changes it before the click sends the
 * number elsewhere with the same screen.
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
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.ViewUtils;

import java.util.HashMap;

/**
 * Forgotten password: has a code sent to the number (RESEND_OTP) and hands it to VerifyOTP.
 */
public class VerifyMobile extends AppCompatActivity implements ResponseListener {

    public EditText mobileField;
    public Button sendButton;
    /** Where the number is sent; another flow's screen sets its own. */
    public String endpoint = ApiEndpoints.RESEND_OTP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileField = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);

        ViewUtils.applyClickEffect(sendButton);
    }

    /**
     * The empty check comes first so an empty field gets its own message; for example "98765"
     * passes it but fails the length check and gets the valid-number message, with no request
     * sent.
     */
    public void onSendClick(View view) {
        if (FieldValidator.textEquals(mobileField, "")) {
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
        } else if (FieldValidator.getLength(mobileField) != 10 || !AppUtils.isValidMobileNumber(FieldValidator.getText(mobileField))) {
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            FieldValidator.putText(mobileField, params, "mobile");
            // The activity is passed as context and as listener, so the reply comes back to
            // onResponse below.
            new ApiRequest2(this, this, endpoint, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On a failed request nothing happens here, so the screen stays open with the typed number
        // for another try.
        if (!error) {
            // The reply is the code sent to the number, or "1" when none could be sent.
            if (!response.equals("1")) {
                Intent intent = new Intent(this, VerifyOTP.class);
                // VerifyOTP takes these extras only when both are present, so both must be put.
                intent.putExtra("MobileNumber", FieldValidator.getText(mobileField));
                intent.putExtra("OTP", response);
                startActivity(intent);
                // Finishing removes this screen, so going back from VerifyOTP does not land here
                // again.
                finish();
            } else {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.regenerate_otp));
            }
        }
    }
}
