/*
 * Takes a mobile number and acceptance of the terms, then runs a two-step server exchange before
 * moving on to OTP entry. onSendClick asks SEND_OTP whether the number is available. When
 * onResponse sees the available code, it switches requestState and calls RESEND_OTP, and that
 * second reply is treated as the OTP unless it is "1". On success, the number and the returned OTP
 * are passed to VerifyMobileOTP and this activity finishes, while a number already in use shows an
 * error and ends the chain.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.WebViewActivity;
import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.AppConstants;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import java.util.HashMap;

public class MobileVerification extends AppCompatActivity implements ResponseListener {

    public Button sendButton;
    public TextInputEditText mobileField;
    public CheckBox termsCheckBox;
    /**
     * Tells onResponse which of the two requests a reply belongs to. It moves from REQUEST_SEND to
     * REQUEST_VERIFY inside onResponse itself.
     */
    public Integer requestState = 0;
    public final Integer REQUEST_VERIFY = 1, REQUEST_SEND = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileField = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        termsCheckBox = findViewById(R.id.cbTerms);

        String termsText;
        // The link phrase follows the app language: "hi" and "mr" get their own wording, and every
        // other language falls back to English. The chosen phrase is given to setClickableLinks
        // along with a handler that opens the terms page in WebViewActivity.
        if(AppUtils.getLanguage(MobileVerification.this).equals("hi"))
            termsText = "नियम और शर्तों";
        else if(AppUtils.getLanguage(MobileVerification.this).equals("mr"))
            termsText = "अटी व शर्तींशी";
        else
            termsText = "Terms and Conditions";

        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(termsText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the error appears while a number is only partly typed,
                // and focus is pulled back to the field.
                String mobileNumber = mobileField.getText().toString().trim();
                if (!AppUtils.isValidMobileNumber(mobileNumber)) {
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileField.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isAllowedToSend;

        // Checks run in order and only the first failure is reported: an empty field, then a
        // length other than 10 or a failed isValidMobileNumber, then an unchecked terms box.
        if (FieldValidator.textEquals(mobileField, "")) {
            isAllowedToSend = Boolean.FALSE;
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
        } else if (!(FieldValidator.getLength(mobileField) == 10) || !AppUtils.isValidMobileNumber(mobileField.getText().toString().trim())) {
            isAllowedToSend = Boolean.FALSE;
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
        } else if (!(termsCheckBox.isChecked())) {
            isAllowedToSend = Boolean.FALSE;
            AppUtils.showMessage(MobileVerification.this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
        } else
            isAllowedToSend = Boolean.TRUE;

        if (isAllowedToSend) {
            HashMap<String, String> params = new HashMap<>();
            FieldValidator.putText(mobileField, params, "mobile");
            // This first request only checks availability; the OTP request is sent from
            // onResponse.
            requestState = REQUEST_SEND;
            new ApiRequest2(MobileVerification.this, MobileVerification.this, ApiEndpoints.SEND_OTP, params, MobileVerification.this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Error replies are ignored. For the OTP request, a reply of "1" counts as failure and
        // asks the user to regenerate, while any other text is forwarded as the OTP.
        if(!error) {
            if(requestState.compareTo(REQUEST_VERIFY) == 0) {
                if(!response.equals("1")) {
                    Intent intent = new Intent(MobileVerification.this, VerifyMobileOTP.class);
                    intent.putExtra("MobileNumber", mobileField.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    startActivity(intent);
                    finish();
                } else
                    AppUtils.showMessage(MobileVerification.this, MessageType.ERROR, getResources().getString(R.string.regenerate_otp));
            } else if(requestState.compareTo(REQUEST_SEND) == 0) {
                // A reply matching neither availability code shows nothing and leaves requestState
                // at REQUEST_SEND.
                if(response.equals(TransactionCodes.MOBILE_AVAILABLE.toString())) {
                    HashMap<String, String> params = new HashMap<>();
                    FieldValidator.putText(mobileField, params, "mobile");
                    requestState = REQUEST_VERIFY;
                    new ApiRequest2(MobileVerification.this, MobileVerification.this, ApiEndpoints.RESEND_OTP, params, MobileVerification.this, Boolean.TRUE).execute();
                } else if (response.equals(TransactionCodes.MOBILE_ALREADY_EXISTS.toString()))
                    AppUtils.showMessage(MobileVerification.this, MessageType.ERROR, getResources().getString(R.string.mobile_number_already_exists));
            }
        }
    }
}
