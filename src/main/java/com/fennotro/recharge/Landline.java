/*
 * Landline bill form on PaymentForm with prefix "landline": it keeps the known STD codes from the
 * recharge_std_codes array, starts with the number row hidden and LandlineTextWatcher on the STD
 * field, and in readForm joins code and number into one landline_number value for the payment map.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.recharge.listeners.LandlineHistoryListener;
import app.recharge.listeners.LandlineResetListener;
import app.recharge.listeners.LandlineTextWatcher;
import app.util.FieldValidator;

import java.util.Arrays;
import java.util.List;

/**
 * A landline bill paid through LANDLINE_BILL. The number field shows once a known STD code is
 * typed; the number goes as "<std code>-<number>", which is how the Number extra fills the form.
 */
public class Landline extends PaymentForm {

    public EditText stdCodeInput, landlineNumberInput, customerNameInput, amountInput, dueDateInput;
    public LinearLayout landlineNumberLayout;
    public List<String> stdCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_landline, R.string.landline, "Landline", "5", "landline", ApiEndpoints.LANDLINE_BILL);
        stdCodeInput = findViewById(R.id.txtStdCode);
        landlineNumberInput = findViewById(R.id.txtLandlineNumber);
        landlineNumberLayout = findViewById(R.id.landline_number_layout);
        customerNameInput = findViewById(R.id.txtCustomerName);
        amountInput = findViewById(R.id.txtAmount);
        dueDateInput = findViewById(R.id.txtDueDate);
        // readForm checks the typed STD code against this list by exact string match.
        stdCodes = Arrays.asList(getResources().getStringArray(R.array.recharge_std_codes));
        landlineNumberLayout.setVisibility(View.GONE);
        stdCodeInput.addTextChangedListener(new LandlineTextWatcher(this));

        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            // The limit of 2 splits at the first dash only: "022-2345-678" gives code "022" and
            // number "2345-678"; with no dash the array has one element, so the code is cleared
            // and the whole string becomes the number.
            String[] number = intent.getStringExtra("Number").split("-", 2);
            stdCodeInput.setText(number.length == 2 ? number[0] : "");
            landlineNumberInput.setText(number[number.length - 1]);
            amountInput.setText(intent.getStringExtra("Amount"));
        }
    }

    @Override
    public boolean readForm() {
        // Customer name and due date are not checked and may be sent empty; a failing STD code
        // stops the chain before the number or amount is looked at.
        if (!require(stdCodes.contains(FieldValidator.getText(stdCodeInput)), stdCodeInput, R.string.recharge_please_enter_valid_std_code)
                || !require(!FieldValidator.textEquals(landlineNumberInput, ""), landlineNumberInput, R.string.recharge_please_enter_landline_number)
                || !require(amountOf(amountInput) > 0, amountInput, R.string.please_enter_amount)) {
            return false;
        }
        // Code and number are joined before encoding, so the server gets one value such as
        // "022-2345678", the same form the Number extra is split from in onCreate.
        payment.put("landline_number", AppUtils.encode(FieldValidator.getText(stdCodeInput) + "-" + FieldValidator.getText(landlineNumberInput)));
        FieldValidator.putText(amountInput, payment, "landline_amount");
        FieldValidator.putText(customerNameInput, payment, "landline_customer_name");
        FieldValidator.putText(dueDateInput, payment, "landline_due_date");
        return true;
    }

    @Override
    public View.OnClickListener resetListener(AlertDialog dialog) {
        return new LandlineResetListener(this, dialog);
    }

    @Override
    public View.OnClickListener historyListener(String status, String rechargeId) {
        return new LandlineHistoryListener(this, status, rechargeId);
    }
}
