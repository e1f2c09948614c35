/*
 * Mobile recharge and bill form on PaymentForm with prefix "mobile": the ServiceType extra picks
 * the title, service name and id before setUp runs. An amount watcher keeps the payable line in
 * step with the amount field, and readForm adds number, amount, circle, name, plan and
 * service_type to the payment map.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.recharge.listeners.MobileHistoryListener;
import app.recharge.listeners.MobileResetListener;
import app.util.FieldValidator;

import java.util.ArrayList;

/**
 * A prepaid recharge or a postpaid bill (the ServiceType extra, "Prepaid-Mobile" or
 * "Postpaid-Mobile") paid through MOBILE_RECHARGE. The Number, Operator, OperatorID, Circle,
 * CircleID and Amount extras fill the form; payableView shows the amount to be paid.
 */
public class MobileActivity extends PaymentForm {

    public TextView payableView, circleView;
    public EditText mobileInput, amountInput, customerNameInput, planInput;
    /** The plans offered for the number; nothing in the app fills it, the reset clears it. */
    public ArrayList<String> planList = new ArrayList<>();
    public String circleId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any ServiceType other than exactly "Postpaid-Mobile", including a missing extra, gives
        // prepaid.
        boolean postpaid = "Postpaid-Mobile".equals(intent.getStringExtra("ServiceType"));
        // Prepaid passes id "1", the only id for which PaymentForm titles the submitted dialog as
        // a recharge rather than a bill payment.
        setUp(R.layout.activity_mobile, postpaid ? R.string.postpaid : R.string.prepaid, postpaid ? "Postpaid-Mobile" : "Prepaid-Mobile",
                postpaid ? "2" : "1", "mobile", ApiEndpoints.MOBILE_RECHARGE);
        mobileInput = findViewById(R.id.txtMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        payableView = findViewById(R.id.tvPayable);
        circleView = findViewById(R.id.tvCircle);
        customerNameInput = findViewById(R.id.txtCustomerName);
        planInput = findViewById(R.id.txtPlan);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty amount shows "0" instead of blank; otherwise the text is copied as
                // typed, without parsing.
                payableView.setText(FieldValidator.textEquals(amountInput, "") ? "0" : FieldValidator.getText(amountInput));
            }
        });

        // The watcher is already attached, so setting the amount here also puts the passed amount
        // on payableView.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            mobileInput.setText(intent.getStringExtra("Number"));
            amountInput.setText(intent.getStringExtra("Amount"));
        }
        if (intent.hasExtra("Circle") && intent.hasExtra("CircleID")) {
            circleView.setText(intent.getStringExtra("Circle"));
            // Without both circle extras circleId stays "" and that is what mobile_circle carries.
            circleId = intent.getStringExtra("CircleID");
        }
    }

    @Override
    public boolean readForm() {
        String mobile = FieldValidator.getText(mobileInput);
        // The empty check comes first, so a blank number gets the "enter" message rather than the
        // "valid" one.
        if (!require(!mobile.isEmpty(), mobileInput, R.string.please_enter_mobile_number)
                || !require(AppUtils.isValidMobileNumber(mobile), mobileInput, R.string.please_enter_valid_mobile_number)
                || !require(amountOf(amountInput) > 0, amountInput, R.string.please_enter_amount)) {
            return false;
        }
        // serviceId is "1" or "2" as chosen in onCreate, which tells prepaid from postpaid;
        // customer name and plan are optional and may go empty.
        payment.put("service_type", AppUtils.encode(serviceId));
        FieldValidator.putText(mobileInput, payment, "mobile_number");
        FieldValidator.putText(amountInput, payment, "mobile_amount");
        payment.put("mobile_circle", AppUtils.encode(circleId));
        FieldValidator.putText(customerNameInput, payment, "mobile_customer_name");
        FieldValidator.putText(planInput, payment, "mobile_plan");
        return true;
    }

    @Override
    public View.OnClickListener resetListener(AlertDialog dialog) {
        return new MobileResetListener(this, dialog);
    }

    @Override
    public View.OnClickListener historyListener(String status, String rechargeId) {
        return new MobileHistoryListener(this, status, rechargeId);
    }
}
