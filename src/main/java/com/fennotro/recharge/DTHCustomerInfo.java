/*
 * Shows a DTH customer's account details and a fixed recharge amount passed in by the launching
 * screen, lets the user attach or remove a promocode, and submits the recharge. Launch extras fill
 * the views in onCreate, and the promocode picker and PIN screen are started for a result and
 * answered in onActivityResult. onPayClick decides whether a PIN step comes first, and both paths
 * end in submitRecharge, which sends the request, hands REQUEST_SUBMITTED and the amount back to
 * the caller, and closes the screen. The hidden promocode ID view is the state shared by the
 * picker, the remove button and the submission.
 */
package com.fennotro.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest;
import app.core.TransactionCodes;
import app.core.ViewUtils;
import app.core.AppUtils;

import app.util.FieldValidator;

import java.util.HashMap;

public class DTHCustomerInfo extends AppCompatActivity {

    /**
     * These views are filled from launch extras in onCreate. promocodeIdView holds the selected
     * promocode's ID as text, and submitRecharge reads it from there.
     */
    public TextView customerNumberView, customerNameView, balanceView, planNameView, planAmountView, operatorView, dueDateView, lastRechargeDateView, lastRechargeView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public LinearLayout promocodeLayout, detailsLayout;
    public EditText amountInput;
    public ImageView operatorImage, removePromocodeImage;
    public Button payButton;
    /**
     * Both are set from the Operator and OperatorID extras, and stay null if any of onCreate's
     * five required extras is missing.
     */
    public String operatorId, operatorName;

    /**
     * checkToken is "1" after a successful PIN check and "0" when the PIN step is skipped. The
     * result intent is built right after send() returns and carries REQUEST_SUBMITTED plus the
     * amount, not the server's reply, so the caller learns only that the request went out.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put("dth_number", AppUtils.encode(customerNumberView.getText().toString().trim()));
        param.put("dth_operator", AppUtils.encode(operatorId));
        param.put("dth_circle", AppUtils.encode(String.valueOf(25)));
        FieldValidator.putText(amountInput, param, "dth_amount");
        // This is empty when no promocode was picked or it was removed, because the remove handler
        // clears this view.
        param.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        param.put("checkToken", AppUtils.encode(checkToken));
        new ApiRequest(this, ApiEndpoints.DTH_RECHARGE, param).send();
        Intent returnIntent = new Intent(this, DTHActivity.class);
        returnIntent.putExtra("Response", TransactionCodes.REQUEST_SUBMITTED.toString());
        FieldValidator.putTextExtra(amountInput, returnIntent, "Amount");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            // Only a true Status submits; a false or absent one leaves the screen open and sends
            // nothing.
            if (status) {
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");
            // submitRecharge reads only the ID view; the code and description are just displayed.
            // Showing the promocode row hides the apply link, so only one promocode can be
            // attached at a time.
            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumberView = (TextView) findViewById(R.id.tvCustomerNumber);
        customerNameView = (TextView) findViewById(R.id.tvCustomerName);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        planNameView = (TextView) findViewById(R.id.tvPlanName);
        planAmountView = (TextView) findViewById(R.id.tvPlanAmount);
        operatorView = (TextView) findViewById(R.id.tvOperator);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        payButton = (Button) findViewById(R.id.btnPay);
        dueDateView = (TextView) findViewById(R.id.tvDueDate);
        lastRechargeDateView = (TextView) findViewById(R.id.tvLastRechargeDate);
        lastRechargeView = (TextView) findViewById(R.id.tvLastRecharge);
        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeImage = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);

        LinearLayout amountLayout = (LinearLayout) findViewById(R.id.amount_layout);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        detailsLayout = (LinearLayout) findViewById(R.id.layout2);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present before any field is filled; if one is missing, the views
        // stay empty and operatorId stays null.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Amount") && intent.hasExtra("Operator") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            String number = intent.getStringExtra("CustomerNumber");
            String amount = intent.getStringExtra("Amount");
            operatorName = intent.getStringExtra("Operator");
            operatorId = intent.getStringExtra("OperatorID");
            customerNumberView.setText(number);
            operatorView.setText(operatorName);
            amountInput.setText(amount);
            // The operator logo arrives as a byte array and is turned into a bitmap by
            // AppUtils.bytesToBitmap.
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

            // Account details are shown only when all seven extras are present; otherwise these
            // views keep whatever the layout gives them.
            if (intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount") && intent.hasExtra("CustomerBalance") && intent.hasExtra("NextDueDate") && intent.hasExtra("LastRechargeDate") && intent.hasExtra("LastRecharge")) {
                String customerName = intent.getStringExtra("CustomerName");
                String customerPlanName = intent.getStringExtra("CustomerPlanName");
                String customerPlanAmount = intent.getStringExtra("CustomerPlanAmount");
                String customerBalance = intent.getStringExtra("CustomerBalance");
                String nextDueDate = intent.getStringExtra("NextDueDate");
                String lastRechargeDate = intent.getStringExtra("LastRechargeDate");
                String lastRecharge = intent.getStringExtra("LastRecharge");
                customerNameView.setText(customerName);
                planNameView.setText(customerPlanName);
                planAmountView.setText(customerPlanAmount);
                balanceView.setText(customerBalance);
                dueDateView.setText(nextDueDate);
                lastRechargeDateView.setText(lastRechargeDate);
                lastRechargeView.setText(lastRecharge);
            }

            // The details block is hidden only when IsDetailsView is present and false; without
            // the extra it stays visible.
            if (intent.hasExtra("IsDetailsView")) {
                Boolean isDetailsView = intent.getBooleanExtra("IsDetailsView", false);
                if (!isDetailsView) {
                    detailsLayout.setVisibility(View.GONE);
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets the recharge amount, operator and service type, and its reply
                // comes back under request code 1234.
                Intent promocodeIntent = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                FieldValidator.putTextExtra(amountInput, promocodeIntent, "recharge_amount");
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "DTH");
                startActivityForResult(promocodeIntent, 1234);
            }
        });

        removePromocodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID view means the next submitRecharge sends an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(payButton, applyPromocodeView, removePromocodeImage);

        // The amount field is made into a read-only label, disabled and stripped of background and
        // padding, so the user pays exactly the amount passed in.
        payButton.setText(R.string.confirm);
        amountInput.setBackground(null);
        amountInput.setPadding(0, 0, 0, 0);
        amountInput.setEnabled(false);
        amountInput.setMinEms(0);
    }

    /**
     * Text that is empty or not a number parses to 0.0, and that, like zero or a negative value,
     * shows the enter-amount error instead of paying. For example "150" goes on, while "abc" and
     * "0" do not.
     */
    public void onPayClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        if (amount.compareTo(0.0) > 0) {
            // If "validate_pin" was never stored, the PIN step is skipped and the recharge is
            // sent with "0".
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            Boolean validatePin = false;
            if (pref.contains("validate_pin")) validatePin = pref.getBoolean("validate_pin", false);
            if (validatePin) {
                Intent pinIntent = new Intent(this, EnterPIN.class);
                pinIntent.putExtra("isRecharge", true);
                pinIntent.putExtra("ServiceType", "DTH");
                // Nothing is sent here; submission waits until onActivityResult sees a true Status
                // from the PIN screen.
                startActivityForResult(pinIntent, 9874);
            } else {
                submitRecharge("0");
            }
        } else {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen without setting a result here.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
