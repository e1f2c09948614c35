/*
 * Collects a bank account's name, holder, number and IFSC code, checks them in that order and
 * posts them to endpoint through send. onResponse closes the screen with RESULT_OK only when the
 * reply text is exactly the SUCCESS code. Any other reply shows an error and leaves the form
 * filled for another try.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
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
 * Form for one of the user's own bank accounts. The server stores it, and it is then offered as a
 * from-bank in the fund request; a stored account closes the screen with RESULT_OK.
 */
public class AddBank extends AppCompatActivity implements ResponseListener {

    public TextInputEditText bankNameInput, accountHolderNameInput, accountNumberInput, ifscInput;
    public Button addBankButton;
    /**
     * Public and not final, so a screen built on this form can post to another endpoint; send
     * always reads this field.
     */
    public String endpoint = ApiEndpoints.ADD_BANK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        getSupportActionBar().setTitle(R.string.add_bank_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankNameInput = findViewById(R.id.txtBankName);
        accountHolderNameInput = findViewById(R.id.txtAccountHolderName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSC);
        addBankButton = findViewById(R.id.btnAddBank);

        ViewUtils.applyClickEffect(addBankButton);
    }

    public void onAddBankClick(View view) {
        // The bank name is checked only while its field is shown, so a layout that hides the field
        // skips this rule and sends whatever text it holds.
        if (bankNameInput.isShown() && FieldValidator.textEquals(bankNameInput, "")) {
            bankNameInput.setError(getResources().getString(R.string.add_bank_enter_bank_name));
            bankNameInput.requestFocus();
        } else if (FieldValidator.textEquals(accountHolderNameInput, "")) {
            accountHolderNameInput.setError(getResources().getString(R.string.add_bank_enter_account_holder_name));
            accountHolderNameInput.requestFocus();
        } else if (FieldValidator.textEquals(accountNumberInput, "")) {
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else if (!FieldValidator.getText(ifscInput).matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")) {
            ifscInput.setError(getResources().getString(R.string.add_bank_enter_valid_ifsc_code));
            ifscInput.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            FieldValidator.putText(bankNameInput, params, "bank_name");
            FieldValidator.putText(accountHolderNameInput, params, "account_holder_name");
            FieldValidator.putText(accountNumberInput, params, "account_number");
            // Upper-cased before encoding, so "abcd0123456" is sent as "ABCD0123456"; the other
            // fields go through putText as typed.
            params.put("ifsc_code", AppUtils.encode(FieldValidator.getText(ifscInput).toUpperCase()));
            send(params);
        }
    }

    /** Sends the checked form to endpoint; another screen on this form adds its own fields. */
    public void send(HashMap<String, String> params) {
        new ApiRequest2(this, this, endpoint, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error reply gets no handling in this method, and the screen stays open.
        if (!error) {
            if (response.equals(TransactionCodes.SUCCESS.toString())) {
                AppUtils.showMessage(this, MessageType.SUCCESS, getResources().getString(R.string.bank_account_added));
                // RESULT_OK lets the screen that opened this one know that an account was stored.
                setResult(RESULT_OK);
                finish();
            } else {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.unable_to_add_bank_account));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
