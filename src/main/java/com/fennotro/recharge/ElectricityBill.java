/*
 * Shows an electricity bill whose details arrive as intent extras, and lets the user attach a
 * promocode and pay it. onCreate fills the labels and, when a due amount is known, locks the
 * amount field to it. onPayClick checks for a positive amount, then either starts EnterPIN for
 * result 9874 or calls submitBill directly. onActivityResult sends a PIN success to
 * submitBill("1") and puts a chosen promocode (request 1234) into the hidden promocode views,
 * whose ID text submitBill later reads back as promocode_id. submitBill sends the payment and
 * finishes with an OK result carrying the submitted amount.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest;
import app.core.AppUtils;
import app.core.ElectricityParameter;
import app.core.MessageType;
import app.core.TransactionCodes;
import app.core.ViewUtils;
import app.util.FieldValidator;

import java.util.HashMap;

public class ElectricityBill extends AppCompatActivity {

    /**
     * Holds the amount to pay. It is locked to the bill amount unless the bill amount is "NA", and
     * it is read both when paying and when opening the promocode picker.
     */
    public TextInputEditText amountInput;
    /**
     * operatorId, consumerNumber, customerMobileNumber and validator are posted by submitBill,
     * while provider is only shown; all stay null when any required extra is missing.
     */
    public String operatorId, provider, consumerNumber, customerMobileNumber, validator;
    public Button payButton;
    public ImageView providerImage, removePromocodeButton;
    public TextView providerText, consumerNumberText, billingUnitText, consumerNameText, billAmountText, dueDateText,
            amountText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, mobileNumberText, billingUnitLabel, headerDueDateText;
    /**
     * billingUnit is what submitBill posts under the "validator" key, while the validator field
     * goes under "validator3".
     */
    public String billingUnit, consumerName, billAmount, dueDate;
    public LinearLayout promocodeLayout, mainLayout;
    public TextInputLayout amountLayout;

    /**
     * The toolbar's up arrow runs the same back handling as the system back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Two request codes come back here: 9874 from EnterPIN and 1234 from SelectPromocode. A
     * cancelled or data-less result leaves the screen as it was, so the user can press pay again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing "Status" extra defaults to false, so only an explicit true leads to
                // submission.
                Boolean status = data.getBooleanExtra("Status", false);
                if (status) {
                    submitBill("1");
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the ID is sent with the bill; code and description are just shown. Applying
                // another promocode overwrites the earlier one.
                String promocodeId = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");

                promocodeIdText.setText(promocodeId);
                promocodeText.setText(promocode);
                promocodeDescriptionText.setText(description);

                // Swaps the apply link for the applied-promocode panel; the remove handler in
                // onCreate reverses both.
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * checkToken is "1" after a passed PIN check and "0" when PIN checking is off. The result handed back is always REQUEST_SUBMITTED, because nothing from the
     * request is read here, and the activity finishes right after send().
     */
    public final void submitBill(String checkToken) {
        // Every value except the amount is passed through AppUtils.encode; the amount is copied
        // from the input by FieldValidator.putText.
        HashMap<String, String> params = new HashMap<>();
        params.put("electricity_number", AppUtils.encode(consumerNumber));
        params.put("electricity_operator", AppUtils.encode(operatorId));
        FieldValidator.putText(amountInput, params, "electricity_amount");
        params.put("validator", AppUtils.encode(billingUnit));
        params.put("customer_mobile_number", AppUtils.encode(customerMobileNumber));
        // An empty string here means no promocode is applied, because the remove handler clears
        // this text.
        params.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encode(checkToken));
        params.put("validator3", AppUtils.encode(validator));

        new ApiRequest(this, ApiEndpoints.ELECTRICITY_BILL, params).send();

        Intent billConfirmationIntent = new Intent(ElectricityBill.this, Electricity.class);
        billConfirmationIntent.putExtra("Response", TransactionCodes.REQUEST_SUBMITTED.toString());
        // The caller gets the amount text trimmed, so " 450 " is returned as "450".
        billConfirmationIntent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, billConfirmationIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill_new);

        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mainLayout = (LinearLayout) findViewById(R.id.linear);
        providerText = (TextView) findViewById(R.id.tvProvider);
        consumerNumberText = (TextView) findViewById(R.id.tvConsumerNumber);
        billingUnitText = (TextView) findViewById(R.id.tvBillingUnit);
        consumerNameText = (TextView) findViewById(R.id.tvConsumerName);
        billAmountText = (TextView) findViewById(R.id.tvBillAmount);
        dueDateText = (TextView) findViewById(R.id.tvDueDate);
        amountText = (TextView) findViewById(R.id.tvAmount);
        providerImage = (ImageView) findViewById(R.id.ivProvider);
        payButton = (Button) findViewById(R.id.btnPay);
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeButton = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);
        mobileNumberText = (TextView) findViewById(R.id.tvMobileNumber);
        billingUnitLabel = (TextView) findViewById(R.id.tvBillingUnitLabel);
        headerDueDateText = (TextView) findViewById(R.id.tvDueDate1);
        amountLayout = (TextInputLayout) findViewById(R.id.ipAmount);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);

        // Underlines the apply link; the promocode panel starts hidden until a code is chosen.
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent promocodeIntent = new Intent(ElectricityBill.this, SelectPromocode.class);
                // The picker receives the current amount text, which can be empty when the bill
                // amount is "NA" and nothing has been typed yet.
                promocodeIntent.putExtra("recharge_amount", amountInput.getText().toString().trim());
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "Electricity");
                ElectricityBill.this.startActivityForResult(promocodeIntent, 1234);
            }
        });

        // All eleven extras must be present. If any is missing, no field is set, the labels keep
        // their layout text and the string fields stay null.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber")
                && intent.hasExtra("BillingUnit") && intent.hasExtra("CustomerMobileNumber") &&
                intent.hasExtra("OperatorImage") && intent.hasExtra("ConsumerName") && intent.hasExtra("BillAmount")
                && intent.hasExtra("DueDate") && intent.hasExtra("ElectricityParameter") && intent.hasExtra("Validator")) {
            operatorId = intent.getStringExtra("OperatorID");
            provider = intent.getStringExtra("Provider");
            consumerNumber = intent.getStringExtra("ConsumerNumber");
            billingUnit = intent.getStringExtra("BillingUnit");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            consumerName = intent.getStringExtra("ConsumerName");
            billAmount = intent.getStringExtra("BillAmount");
            dueDate = intent.getStringExtra("DueDate");
            String parameter = intent.getStringExtra("ElectricityParameter");
            validator = intent.getStringExtra("Validator");

            providerText.setText(provider);
            consumerNumberText.setText(consumerNumber);
            billingUnitText.setText(billingUnit);
            consumerNameText.setText(consumerName);
            // The operator icon arrives as a byte array and is turned back into a bitmap here.
            Bitmap bitmap = AppUtils.bytesToBitmap(intent.getByteArrayExtra("OperatorImage"));
            providerImage.setImageBitmap(bitmap);
            mobileNumberText.setText(customerMobileNumber);
            dueDateText.setText(dueDate);
            headerDueDateText.setText(dueDate);

            // The parameter name picks the caption shown next to the billingUnit value; any value
            // other than the five listed hides mainLayout.
            if (parameter.equals(ElectricityParameter.SUBDIVISION.toString())) {
                billingUnitLabel.setText(R.string.subdivision);
            } else if (parameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
                billingUnitLabel.setText(R.string.cycle_number);
            } else if (parameter.equals(ElectricityParameter.BILLING_UNIT.toString())) {
                billingUnitLabel.setText(R.string.billing_unit);
            } else if (parameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
                billingUnitLabel.setText(R.string.account_number);
            } else if (parameter.equals(ElectricityParameter.CITY.toString())) {
                billingUnitLabel.setText(R.string.city);
            } else {
                mainLayout.setVisibility(View.GONE);
            }

            // A bill amount of "NA" in any letter case means no due amount is known, so the
            // display shows 0 and the amount field stays editable for the user to fill in.
            // Otherwise, e.g. billAmount "450", the field is filled with 450, greyed and disabled,
            // and the button reads the pay text, the rupee text and 450.
            if (billAmount.equalsIgnoreCase("NA")) {
                billAmountText.setText("0");
                amountText.setText("0");
                payButton.setText(getResources().getString(R.string.pay));
            } else {
                billAmountText.setText(billAmount);
                amountText.setText(billAmount);
                amountInput.setText(billAmount);
                amountLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                amountInput.setEnabled(false);
                payButton.setText(getResources().getString(R.string.pay) + " "
                        + getResources().getString(R.string.rupee) + " " + billAmount);
            }
        }

        // Clearing the ID text is what drops the promocode from the next submission, since
        // submitBill reads it from this view.
        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(payButton, applyPromocodeText, removePromocodeButton);
    }

    /**
     * A blank or non-numeric amount is treated as 0.0, so "" and "abc" both give the warning,
     * while "120.5" goes on to the PIN check.
     */
    public void onPayClick(View v) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.please_enter_amount));
        } else {
            // The PIN is asked for only when PIN validation has been turned on
            Boolean validatePin = Boolean.FALSE;
            // A missing "validate_pin" key leaves validatePin false.
            SharedPreferences pinPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (pinPreferences.contains("validate_pin")) {
                validatePin = pinPreferences.getBoolean("validate_pin", false);
            }

            // The PIN screen's answer returns through onActivityResult under 9874, and that is
            // where submitBill is called; the other branch submits straight away.
            if (validatePin) {
                Intent enterPINIntent = new Intent(this, EnterPIN.class);
                enterPINIntent.putExtra("isRecharge", true);
                enterPINIntent.putExtra("ServiceType", "Electricity");
                startActivityForResult(enterPINIntent, 9874);
            } else {
                submitBill("0");
            }
        }
    }
}
