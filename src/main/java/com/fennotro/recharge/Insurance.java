/*
 * Insurance premium form built on PaymentForm: setUp with prefix "insurance" wires the shared
 * operator, wallet, PIN and history handling, and readForm adds the policy fields to the payment
 * map that PaymentForm sends. Tapping the date field opens a date picker whose choice goes to
 * InsuranceDateListener.
 */
package com.fennotro.recharge;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.recharge.listeners.InsuranceDateListener;
import app.recharge.listeners.InsuranceHistoryListener;
import app.recharge.listeners.InsuranceResetListener;
import app.util.FieldValidator;

import java.util.Calendar;

/**
 * An insurance premium paid through INSURANCE_PREMIUM: the policy number, the holder's name, date
 * of birth (picked from a calendar) and mobile number, and the premium. The Number extra fills the
 * policy number, Amount the premium.
 */
public class Insurance extends PaymentForm {

    public EditText policyNumberInput, nameInput, dateInput, mobileInput, premiumInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because setUp sets the content view these
        // fields come from.
        setUp(R.layout.activity_insurance, R.string.insurance, "Insurance", "8", "insurance", ApiEndpoints.INSURANCE_PREMIUM);
        policyNumberInput = findViewById(R.id.txtPolicyNumber);
        nameInput = findViewById(R.id.txtName);
        dateInput = findViewById(R.id.txtDate);
        mobileInput = findViewById(R.id.txtMobileNumber);
        premiumInput = findViewById(R.id.txtPremium);
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date; Calendar.MONTH is zero-based, which is the
                // month form DatePickerDialog takes.
                Calendar today = Calendar.getInstance();
                new DatePickerDialog(Insurance.this, new InsuranceDateListener(Insurance.this),
                        today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        Intent intent = getIntent();
        // Both extras are needed; a Number without an Amount leaves the form empty.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            policyNumberInput.setText(intent.getStringExtra("Number"));
            premiumInput.setText(intent.getStringExtra("Amount"));
        }
    }

    @Override
    public boolean readForm() {
        // The || chain stops at the first failing check, so only that field gets its error and
        // focus; the order is policy number, name, birth date, mobile, premium. A premium of "0",
        // "-10" or non-numeric text fails because amountOf gives 0 or less.
        if (!require(!FieldValidator.textEquals(policyNumberInput, ""), policyNumberInput, R.string.recharge_please_enter_policy_number)
                || !require(!FieldValidator.textEquals(nameInput, ""), nameInput, R.string.recharge_please_enter_policy_holder_name)
                || !require(!FieldValidator.textEquals(dateInput, ""), dateInput, R.string.please_enter_birth_date)
                || !require(AppUtils.isValidMobileNumber(FieldValidator.getText(mobileInput)), mobileInput, R.string.please_enter_valid_mobile_number)
                || !require(amountOf(premiumInput) > 0, premiumInput, R.string.please_enter_amount)) {
            return false;
        }
        // All five fields have passed a check above; insurance_number and insurance_amount are the
        // keys PaymentForm reads back as prefix + "_number" and prefix + "_amount" for the
        // submitted dialog.
        FieldValidator.putText(policyNumberInput, payment, "insurance_number");
        FieldValidator.putText(premiumInput, payment, "insurance_amount");
        FieldValidator.putText(nameInput, payment, "insurance_name");
        FieldValidator.putText(dateInput, payment, "insurance_date");
        FieldValidator.putText(mobileInput, payment, "insurance_mobile");
        return true;
    }

    @Override
    public View.OnClickListener resetListener(AlertDialog dialog) {
        return new InsuranceResetListener(this, dialog);
    }

    @Override
    public View.OnClickListener historyListener(String status, String rechargeId) {
        return new InsuranceHistoryListener(this, status, rechargeId);
    }
}
