/*
 * Lets a user set a new password for the mobile number handed in by the launching intent. onCreate
 * binds the two password fields and the button, and reads the number. onSetPasswordClick validates
 * the input and posts the encoded number and password through ApiRequest2. The plain result code
 * comes back to onResponse, which closes the screen only on success.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ViewUtils;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;

import java.util.HashMap;

public class ForgotPassword extends AppCompatActivity implements ResponseListener {

    public EditText newPasswordField, confirmPasswordField;
    public Button setPasswordButton;
    public String mobileNumber = "";

    /**
     * The checks run in a fixed order and stop at the first failure: empty new password, empty
     * confirmation, mismatch, then length. Each compares trimmed text, so " abc12345 " and
     * "abc12345" count as a match. Only the first failing field gets an error and focus.
     */
    public void onSetPasswordClick(View v) {
        boolean isValid = true;
        if (newPasswordField.getText().toString().trim().equals("")) {
            isValid = false;
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
        } else {
            if (confirmPasswordField.getText().toString().trim().equals("")) {
                isValid = false;
                confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
                confirmPasswordField.requestFocus();
            }else {
                if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
                    isValid = false;
                    AppUtils.showMessage(ForgotPassword.this, MessageType.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
                } else {
                    // The length is counted after trimming. "abcdefg " trims to 7 characters and
                    // fails, while "abcdefgh" passes.
                    if(newPasswordField.getText().toString().trim().length() >= 8) {
                        isValid = true;
                    }else{
                        isValid = false;
                        newPasswordField.setError(getResources().getString(R.string.new_password_validation));
                        newPasswordField.requestFocus();
                    }
                }
            }
        }

        if (isValid) {
            HashMap<String, String> postData = new HashMap<>();
            // mobileNumber is still sent when it stayed empty because the intent had no
            // MobileNumber extra. Both values go through AppUtils.encode, and the password sent is
            // the trimmed text that was validated.
            postData.put("mobile_number", AppUtils.encode(mobileNumber));
            postData.put("new_password", AppUtils.encode(newPasswordField.getText().toString().trim()));
            // This activity is passed as context and again as the ResponseListener, so the
            // server's reply is delivered to onResponse.
            new ApiRequest2(ForgotPassword.this, this, ApiEndpoints.SET_PASSWORD, postData, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Only SUCCESS and FAILURE are handled. Any other body, or an error, gives no message
            // and leaves the screen open.
            if (response.equals(TransactionCodes.SUCCESS.toString())) {
                AppUtils.showMessage(this, MessageType.SUCCESS, getResources().getString(R.string.password_set_successfully));
                finish();
            } else if (response.equals(TransactionCodes.FAILURE.toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.unable_to_set_password));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);
        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        // Without the extra, mobileNumber keeps its empty default rather than becoming null.
        if(intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyClickEffect(setPasswordButton);
    }
}
