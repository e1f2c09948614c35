/*
 * onSetPINClick checks the new PIN and then the confirmation, and shows an error on the first
 * field that fails. Only when both checks pass does it write the preferences and close the screen.
 */
package com.fennotro.profile;

import android.content.Context;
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
 * Sets the PIN that payments ask for: a 4-digit PIN typed twice is stored encoded in pin_pref,
 * and validate_pin turns the PIN step on.
 */
public class ChangePIN extends AppCompatActivity {

    public EditText newPinField, confirmPinField;
    public Button setPinButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        getSupportActionBar().setTitle(R.string.profile_change_pin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        newPinField = findViewById(R.id.txtNewPIN);
        confirmPinField = findViewById(R.id.txtConfirmPIN);
        setPinButton = findViewById(R.id.btnSetPIN);

        ViewUtils.applyClickEffect(setPinButton);
    }

    public void onSetPINClick(View view) {
        // Only the length is checked here, so any four characters the field accepts pass, while 3
        // or 5 characters are rejected.
        if (FieldValidator.getLength(newPinField) != 4) {
            newPinField.setError(getResources().getString(R.string.profile_enter_4_digit_pin));
            newPinField.requestFocus();
        } else if (!FieldValidator.getText(newPinField).equals(FieldValidator.getText(confirmPinField))) {
            confirmPinField.setError(getResources().getString(R.string.profile_pins_do_not_match));
            confirmPinField.requestFocus();
        } else {
            // pin and validate_pin go in one apply, so the flag is never stored without the PIN;
            // apply writes to disk in the background.
            getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                    .putString("pin", AppUtils.encode(FieldValidator.getText(newPinField)))
                    .putBoolean("validate_pin", true)
                    .apply();
            AppUtils.showMessage(this, MessageType.SUCCESS, getResources().getString(R.string.profile_pin_set_successfully));
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and leaves without saving.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
