/*
 * Shows a gas bill payment for confirmation, lets the user attach or clear a promocode, and then
 * submits the payment. The operator, customer id, amount and operator id arrive as intent extras
 * and stay in fields that submitPayment later sends. Confirming either opens PIN entry (request
 * 9874) or submits at once. onActivityResult submits after a successful PIN result and fills the
 * promocode views after a selection (request 1234). The promocode id is kept only as the text of
 * promocodeIdText, which submitPayment reads back.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest;
import app.core.AppUtils;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import java.util.HashMap;

public class GasBillConfirm extends AppCompatActivity {

    public TextView operatorText, customerIdText, amountText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText;
    public ImageView operatorImage, removeImage;
    public Button confirmButton;
    public String operator, customerId, amount, operatorId;
    public LinearLayout promocodeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        customerIdText = findViewById(R.id.tvCustomerID);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removeImage = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The promocode panel starts hidden. It appears only after a selection comes back and
        // hides again when removed, with the apply link toggled the opposite way.
        promocodeLayout.setVisibility(View.GONE);
        
        Intent intent = getIntent();
        // All five extras must be present for the fields to be filled. If any one is missing, the
        // four strings stay null and the labels below are given null text.
        if(intent.hasExtra("Operator") && intent.hasExtra("CustomerID") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            customerId = intent.getStringExtra("CustomerID");
            amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
        }

        customerIdText.setText(customerId);
        amountText.setText(amount);
        operatorText.setText(operator);

        // The image extra is read outside the check above, so it is decoded even when the other
        // extras are absent.
        byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GasBillConfirm.this, SelectPromocode.class);
                // Amount, operator id and the GAS service type go to the selection screen. Its
                // reply comes back through onActivityResult with request code 1234.
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "GAS");
                startActivityForResult(intent, 1234);
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id text matters beyond display: submitPayment reads
                // promocodeIdText, so after removal the promocode_id it sends is empty.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removeImage);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View view) {
        // The PIN step is required only when pin_pref holds validate_pin set to true. A missing
        // key or a false value leads straight to submitPayment with token "0".
        Boolean validatePin = Boolean.FALSE;
        SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (preferences.contains("validate_pin")) {
            validatePin = preferences.getBoolean("validate_pin", false);
        }

        if (validatePin) {
            Intent intent = new Intent(GasBillConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "GAS");
            // The result comes back in onActivityResult, and only a Status extra of true there
            // triggers submitPayment with token "1".
            startActivityForResult(intent, 9874);
        } else {
            submitPayment("0");
        }
    }


    /**
     * Every value, including the token, passes through AppUtils.encode before going into the
     * request map.
     */
    public final void submitPayment(String checkToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gas_number", AppUtils.encode(customerId));
        map.put("gas_operator", AppUtils.encode(operatorId));
        map.put("gas_amount", AppUtils.encode(amount));
        map.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        map.put("checkToken", AppUtils.encode(checkToken));

        // The activity does not wait for a reply after send(). It returns RESULT_OK with a
        // REQUEST_SUBMITTED response to its caller and finishes at once.
        new ApiRequest(GasBillConfirm.this, ApiEndpoints.GAS_BILL_PAYMENT, map).send();

        Intent intent = new Intent(GasBillConfirm.this, Gas.class);
        intent.putExtra("Response", TransactionCodes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A false or missing Status leaves the screen open with nothing submitted, so the user
            // can confirm again.
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                submitPayment("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            // Swaps the apply link for the filled promocode panel. The id set here is the one
            // submitPayment will send.
            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        }
    }
}
