/*
 * Lets a user enter a UPI ID and an amount and sends a collect-pay request to the server. When the
 * screen opens it asks the server for a locked fund amount, shows it in the instruction text and
 * later uses it as the minimum allowed amount. The amount field and eight preset denomination
 * tiles stay in sync: typing an exact preset highlights its tile, and tapping a tile fills the
 * field. Both server requests reply through the one onResponse, which picks its parsing path from
 * currentMode, so each request sets that field just before it runs. A successful send opens
 * PaymentCountdown; a payment result string whose Status is success or submitted closes the
 * screen.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.MessageType;
import app.core.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ResponseListener, so replies to both ApiRequest2 calls it starts come
 * back to onResponse on this instance.
 */
public class CollectPayRequest extends AppCompatActivity implements ResponseListener {

    /**
     * The minimum amount as a plain decimal string, set only by the lock-fetch reply. Until that
     * reply sets it, parsing it in onPayAmountClick fails and the minimum check compares against
     * 0.0.
     */
    public String lockedFund = "";

    /**
     * Starts at 0, which equals neither mode, so onResponse does nothing with a reply until one of
     * the modes has been set.
     */
    public Integer currentMode = 0;
    /**
     * Only the values of these two modes matter, and they must differ. onResponse compares
     * currentMode with each of them.
     */
    public final Integer MODE_FETCH_LOCK = 7;
    public final Integer MODE_SEND_REQUEST = 1;

    public EditText upiIdInput, amountInput;
    public Button payButton;

    /**
     * The tvAmount views hold the preset text that a tile click copies into the amount field; the
     * tvRupee views are only recoloured together with them.
     */
    public TextView tvRupee500, tvRupee1000, tvRupee1500, tvRupee2000, tvRupee3000, tvRupee4000, tvRupee5000, tvRupee10000;
    public TextView tvAmount500, tvAmount1000, tvAmount1500, tvAmount2000, tvAmount3000, tvAmount4000, tvAmount5000, tvAmount10000;
    public TextView instructionText;
    public LinearLayout denominationLayout;
    /**
     * The tiles whose border colour is switched by highlightDenomination and resetDenomination.
     */
    public RoundRectView denominationView500, denominationView1000, denominationView1500, denominationView2000, denominationView3000, denominationView4000, denominationView5000, denominationView10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_collect_pay_request);

        getSupportActionBar().setTitle(R.string.add_money);
        // The up arrow shown here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        // Filled in by onResponse with the inst_1 string formatted with lockedFund once the lock
        // fetch returns.
        instructionText = findViewById(R.id.text1);

        // Initialize Denomination Views
        denominationLayout = findViewById(R.id.denominationLayout);
        denominationView500 = findViewById(R.id.view500);
        denominationView1000 = findViewById(R.id.view1000);
        denominationView1500 = findViewById(R.id.view1500);
        denominationView2000 = findViewById(R.id.view2000);
        denominationView3000 = findViewById(R.id.view3000);
        denominationView4000 = findViewById(R.id.view4000);
        denominationView5000 = findViewById(R.id.view5000);
        denominationView10000 = findViewById(R.id.view10000);

        tvRupee500 = findViewById(R.id.tvRupee500);
        tvAmount500 = findViewById(R.id.tvAmount500);
        tvRupee1000 = findViewById(R.id.tvRupee1000);
        tvAmount1000 = findViewById(R.id.tvAmount1000);
        tvRupee1500 = findViewById(R.id.tvRupee1500);
        tvAmount1500 = findViewById(R.id.tvAmount1500);
        tvRupee2000 = findViewById(R.id.tvRupee2000);
        tvAmount2000 = findViewById(R.id.tvAmount2000);
        tvRupee3000 = findViewById(R.id.tvRupee3000);
        tvAmount3000 = findViewById(R.id.tvAmount3000);
        tvRupee4000 = findViewById(R.id.tvRupee4000);
        tvAmount4000 = findViewById(R.id.tvAmount4000);
        tvRupee5000 = findViewById(R.id.tvRupee5000);
        tvAmount5000 = findViewById(R.id.tvAmount5000);
        tvRupee10000 = findViewById(R.id.tvRupee10000);
        tvAmount10000 = findViewById(R.id.tvAmount10000);

        upiIdInput = findViewById(R.id.txtUPIID);

        denominationLayout.setVisibility(View.VISIBLE);

        // Fetch Locked Fund
        currentMode = MODE_FETCH_LOCK;
        // The mode is set before execute so that the reply is parsed as a lock fetch. This request
        // sends no fields.
        HashMap<String, String> postData = new HashMap<String, String>();
        ApiRequest2 apiRequest = new ApiRequest2(CollectPayRequest.this, CollectPayRequest.this, ApiEndpoints.FUND_REQUEST_LOCK, postData, CollectPayRequest.this, true);
        apiRequest.execute();

        // Keeps the tile highlight in step with whatever is in the amount field, including text
        // put there by the tile click handlers.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = FieldValidator.getText(amountInput);
                // An empty or non-numeric entry makes parseDouble throw, leaving 0.0, which
                // matches no preset, so every tile is reset.
                Double amount = 0.0;

                try {
                    amount = Double.parseDouble(amountStr);
                } catch (Exception ignored) {
                }

                // The checks are exact numeric matches, so formatting does not matter: "1000" and
                // "1000.00" both parse to 1000.0 and highlight the 1000 tile, while "999" or
                // "1000.5" falls through to the reset branch.
                if (amount.compareTo(500.0) == 0) {
                    selectDenomination500();
                } else if (amount.compareTo(1000.0) == 0) {
                    selectDenomination1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    selectDenomination1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    selectDenomination2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    selectDenomination3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    selectDenomination4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    selectDenomination5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    selectDenomination10000();
                } else {
                    // Reset all if amount doesn't match any preset
                    resetDenomination(denominationView500, tvAmount500, tvRupee500);
                    resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
                    resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
                    resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
                    resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
                    resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
                    resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
                    resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
                }
            }
        });

        ViewUtils.applyClickEffect(payButton);
    }

    /**
     * Checks the UPI ID, then that the amount is positive, then that it is not below the locked
     * fund. Only the first failing check sets an error and takes focus, and the request is sent
     * only when all three pass.
     */
    public void onPayAmountClick(View view) {
        Boolean isValid = true;
        String amountStr = FieldValidator.getText(amountInput);
        Double amount = 0.0;
        Double lockFund = 0.0;

        try {
            amount = Double.parseDouble(amountStr);
        } catch (Exception ignored) {
        }
        try {
            // With lockedFund "0" or unparsable, lockFund stays 0.0 and any positive amount passes
            // the minimum check.
            lockFund = Double.parseDouble(lockedFund);
        } catch (Exception ignored) {
        }

        if (FieldValidator.textEquals(upiIdInput, "")) {
            isValid = false;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            upiIdInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(lockFund) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, lockedFund));
            amountInput.requestFocus();
        }

        if (isValid) {
            // Set before execute so onResponse treats the reply as the send result, not as a lock
            // fetch.
            currentMode = MODE_SEND_REQUEST;
            HashMap<String, String> postData = new HashMap<String, String>();
            // The UPI ID goes under the key "upi".
            FieldValidator.putText(upiIdInput, postData, "upi");
            // The amount is sent from the trimmed field text, not from the parsed Double, so the
            // server gets what the user typed.
            postData.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));

            ApiRequest2 apiRequest = new ApiRequest2(CollectPayRequest.this, CollectPayRequest.this, ApiEndpoints.SEND_COLLECT_PAY_REQUEST, postData, CollectPayRequest.this, true);
            apiRequest.execute();
        }
    }

    // Denomination selection methods
    public final void selectDenomination500() {
        // Each selectDenomination method highlights one tile and resets the other seven, so at
        // most one tile is highlighted at a time.
        highlightDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination1000() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        highlightDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination1500() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        highlightDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination2000() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        highlightDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination3000() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        highlightDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination4000() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        highlightDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination5000() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        highlightDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        resetDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void selectDenomination10000() {
        resetDenomination(denominationView500, tvAmount500, tvRupee500);
        resetDenomination(denominationView1000, tvAmount1000, tvRupee1000);
        resetDenomination(denominationView1500, tvAmount1500, tvRupee1500);
        resetDenomination(denominationView2000, tvAmount2000, tvRupee2000);
        resetDenomination(denominationView3000, tvAmount3000, tvRupee3000);
        resetDenomination(denominationView4000, tvAmount4000, tvRupee4000);
        resetDenomination(denominationView5000, tvAmount5000, tvRupee5000);
        highlightDenomination(denominationView10000, tvAmount10000, tvRupee10000);
    }

    public final void highlightDenomination(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        // A highlighted tile uses color_2 for its border and for both of its text views;
        // resetDenomination puts all three back to black.
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    public final void resetDenomination(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    public void on500Click(View view){
        // setText fires the watcher's afterTextChanged, which already highlights the matching
        // tile. For example, a tile reading "500" puts "500" in the field and the watcher selects
        // the 500 tile. The explicit call that follows repeats that same selection.
        amountInput.setText(tvAmount500.getText().toString().trim());
        selectDenomination500();
    }

    public  void on1000Click(View view){
        amountInput.setText(tvAmount1000.getText().toString().trim());
        selectDenomination1000();
    }

    public  void on1500Click(View view){
        amountInput.setText(tvAmount1500.getText().toString().trim());
        selectDenomination1500();
    }

    public  void on2000Click(View view){
        amountInput.setText(tvAmount2000.getText().toString().trim());
        selectDenomination2000();
    }

    public  void on3000Click(View view){
        amountInput.setText(tvAmount3000.getText().toString().trim());
        selectDenomination3000();
    }

    public  void on4000Click(View view){
        amountInput.setText(tvAmount4000.getText().toString().trim());
        selectDenomination4000();
    }

    public  void on5000Click(View view){
        amountInput.setText(tvAmount5000.getText().toString().trim());
        selectDenomination5000();
    }

    public  void on10000Click(View view){
        amountInput.setText(tvAmount10000.getText().toString().trim());
        selectDenomination10000();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and only when it comes back with RESULT_OK or result
        // code 11; any other result is ignored.
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    String txnResponse = data.getStringExtra("response");

                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(txnResponse);
                    checkPaymentStatus(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // With no result Intent, "nothing" is passed. It holds no Status pair, so
                    // checkPaymentStatus leaves the screen open.
                    dataList.add("nothing");
                    checkPaymentStatus(dataList);
                }
            }
        }
    }

    /**
     * Reads the first list entry as an "&"-separated list of key=value pairs. A null entry becomes
     * "discard", which has no Status pair, so status stays empty and nothing happens.
     */
    public final void checkPaymentStatus(ArrayList<String> data) {
        String response = data.get(0);
        if (response == null) response = "discard";
        String status = "";

        //Payment string contains all the response
        String[] resArray = response.split("&");
        for (int i = 0; i < resArray.length; i++) {
            //Individual response String
            String[] equalStr = resArray[i].split("=");
            //Condition to check the interested values
            if (equalStr.length >= 2) {
                // The key is matched without regard to case and the value is lowercased. If
                // several Status pairs appear, the last one wins. Example:
                // "txnId=9&Status=SUCCESS&ref=4" gives status "success".
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, including an empty one, keeps the screen open so the user can try
        // again.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // The one currentMode field decides how this reply is parsed, so it must be set before
        // each request starts. The error flag is not consulted here.
        if (currentMode.compareTo(MODE_FETCH_LOCK) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal lockAmount = BigDecimal.ZERO;
                try {
                    // If fund_request_lock is missing or not numeric, the inner catch leaves
                    // lockAmount at zero and lockedFund becomes "0".
                    lockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception ignored) { }
                // toPlainString undoes the exponent form that stripTrailingZeros can create:
                // "1000.00" strips to 1E+3, which is written back as "1000".
                lockedFund = lockAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                // If the reply is not valid JSON, lockedFund keeps its previous value, and the
                // line below still runs with it.
                e.printStackTrace();
            }
            // Runs after either outcome of the parse above, so the instruction text always shows
            // some value once a lock reply arrives.
            instructionText.setText(getResources().getString(R.string.inst_1, lockedFund));
        } else if (currentMode.compareTo(MODE_SEND_REQUEST) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // status is compared as the string "1". A reply without an "app" object throws
                // JSONException, and the user is told the request failed.
                if (jsonObject.getString("status").equals("1")) {
                    // The amount and UPI ID passed on are read again from the fields, so they
                    // match what was sent only if the fields were not edited while the request was
                    // running.
                    JSONObject appObject = jsonObject.getJSONObject("app");
                    String app = appObject.getString("app");
                    String img = appObject.getString("img");

                    Intent intent = new Intent(this, PaymentCountdown.class);
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("UPIID", upiIdInput.getText().toString().trim());
                    intent.putExtra("app", app);
                    intent.putExtra("img", img);
                    startActivity(intent);
                    // Finishing here removes this screen, so going back from PaymentCountdown does
                    // not return to this form.
                    finish();
                } else {
                    // Any status other than the string "1" is treated as a failure and the form
                    // stays open for another attempt.
                    AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.failed_to_send_collect_pay_request));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.failed_to_send_collect_pay_request));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity, so the up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
