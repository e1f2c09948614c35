/*
 * Lets the user top up a wallet by opening a payment link in an outside app. onCreate asks
 * FUND_REQUEST_LOCK for a minimum amount, and onResponse stores it in fundRequestLock and shows it
 * in the hint text. The amount field and eight preset cards stay in step: tapping a card writes
 * its amount into the field, and the field's text watcher highlights the card whose value the text
 * equals. onPayAmountClick checks the amount against the minimum and passes it to
 * PaymentInitiation, with this activity as its ResultCallback. onResult opens the URL it receives
 * with request code 0, and onActivityResult hands the reply to handlePaymentResponse, which closes
 * the screen only on a success or submitted status.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.net.Uri;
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

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.PaymentInitiation;
import app.core.ResponseListener;
import app.core.ResultCallback;
import app.core.ViewUtils;

import app.util.FieldValidator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyICICI extends AppCompatActivity implements ResponseListener, ResultCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView infoText;

    /**
     * Holds the minimum top-up amount as a plain number string, set by onResponse. It stays empty
     * until a reply is parsed, and while it is empty onPayAmountClick uses a minimum of 0. The
     * same string fills the inst_1 hint and the inst_1 error.
     */
    public String fundRequestLock = "";

    /**
     * onResponse only acts while this equals stateFetch. This screen sends just the
     * fetch request, so the value only needs to match it.
     */
    public Integer requestState = 0;
    public final Integer stateFetch = 7;
    public LinearLayout denominationLayout;
    /**
     * Each bordered card pairs with an amount TextView and a rupee-sign TextView declared below.
     * Every call to highlightDenomination or resetDenomination recolours all three together.
     */
    public RoundRectView card500, card1000, card1500, card2000, card3000, card4000, card5000, card10000;
    public TextView rupee500Text, amount500Text, rupee1000Text, amount1000Text, rupee1500Text, amount1500Text, rupee2000Text, amount2000Text, rupee3000Text, amount3000Text, rupee4000Text, amount4000Text, rupee5000Text, amount5000Text, rupee10000Text, amount10000Text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_i_c_i_c_i);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        infoText = findViewById(R.id.text1);
        denominationLayout = findViewById(R.id.denominationLayout);

        card500 = findViewById(R.id.view500);
        card1000 = findViewById(R.id.view1000);
        card1500 = findViewById(R.id.view1500);
        card2000 = findViewById(R.id.view2000);
        card3000 = findViewById(R.id.view3000);
        card4000 = findViewById(R.id.view4000);
        card5000 = findViewById(R.id.view5000);
        card10000 = findViewById(R.id.view10000);

        rupee500Text = findViewById(R.id.tvRupee500);
        amount500Text = findViewById(R.id.tvAmount500);
        rupee1000Text = findViewById(R.id.tvRupee1000);
        amount1000Text = findViewById(R.id.tvAmount1000);
        rupee1500Text = findViewById(R.id.tvRupee1500);
        amount1500Text = findViewById(R.id.tvAmount1500);
        rupee2000Text = findViewById(R.id.tvRupee2000);
        amount2000Text = findViewById(R.id.tvAmount2000);
        rupee3000Text = findViewById(R.id.tvRupee3000);
        amount3000Text = findViewById(R.id.tvAmount3000);
        rupee4000Text = findViewById(R.id.tvRupee4000);
        amount4000Text = findViewById(R.id.tvAmount4000);
        rupee5000Text = findViewById(R.id.tvRupee5000);
        amount5000Text = findViewById(R.id.tvAmount5000);
        rupee10000Text = findViewById(R.id.tvRupee10000);
        amount10000Text = findViewById(R.id.tvAmount10000);

        denominationLayout.setVisibility(View.VISIBLE);

        // The state is set before sending so that onResponse accepts the FUND_REQUEST_LOCK reply.
        // The request carries no parameters.
        requestState = stateFetch;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest2(this, this, ApiEndpoints.FUND_REQUEST_LOCK, params, this, true).send();

        // Each edit parses the field again and compares the number with the eight preset values,
        // so the highlight follows typed text as well as card taps.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strAmount = FieldValidator.getText(amountInput);
                Double amount;
                // Text that does not parse, including empty text, counts as 0.0. That matches no
                // card, so the final branch resets all of them.
                try {
                    amount = Double.parseDouble(strAmount);
                } catch (Exception e) {
                    amount = 0.0;
                }

                // Double.compareTo compares numeric values, so "1000", "1000.0" and "1000.00" all
                // parse to 1000.0 and select the 1000 card. An entry of "750" falls through to the
                // final branch.
                if (amount.compareTo(500.0) == 0) {
                    select500();
                } else if (amount.compareTo(1000.0) == 0) {
                    select1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    select1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    select2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    select3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    select4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    select5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    select10000();
                } else {
                    // No preset matches, so every card returns to black. Without this, a card
                    // would stay highlighted after its amount is edited, for example from 500 to
                    // 501.
                    resetDenomination(card500, amount500Text, rupee500Text);
                    resetDenomination(card1000, amount1000Text, rupee1000Text);
                    resetDenomination(card1500, amount1500Text, rupee1500Text);
                    resetDenomination(card2000, amount2000Text, rupee2000Text);
                    resetDenomination(card3000, amount3000Text, rupee3000Text);
                    resetDenomination(card4000, amount4000Text, rupee4000Text);
                    resetDenomination(card5000, amount5000Text, rupee5000Text);
                    resetDenomination(card10000, amount10000Text, rupee10000Text);
                }
            }
        });

        ViewUtils.applyClickEffect(payButton);
    }

    /**
     * Validates the typed amount before payment. Blank, unparsable, zero or negative amounts get
     * please_enter_amount, amounts under the fetched minimum get inst_1 with that minimum, and any
     * other amount starts PaymentInitiation. Example: with fundRequestLock "500", an entry of 300
     * is refused, while 500 passes because the test is strictly less-than.
     */
    public void onPayAmountClick(View view) {

        String strAmount = FieldValidator.getText(amountInput);
        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }
        Double minLimit;
        try {
            // Before the minimum arrives, fundRequestLock is empty and parsing fails. The minimum
            // then becomes 0, so any positive amount passes.
            minLimit = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            minLimit = 0.0;
        }

        Boolean flag;
        if (amount.compareTo(0.0) <= 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minLimit) < 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            flag = true;
        }

        if (flag) {
            // The raw field text is passed on, not the parsed Double, so "500.50" is sent exactly
            // as typed.
            new PaymentInitiation(this, this, FieldValidator.getText(amountInput), "1", this, true).initiate();
        }
    }

    /**
     * Colours one preset's border and both of its texts with color_2. resetDenomination sets the
     * same three views back to black.
     */
    public final void highlightDenomination(RoundRectView card, TextView amountText, TextView rupeeText) {
        card.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amountText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
        rupeeText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
    }

    public final void resetDenomination(RoundRectView card, TextView amountText, TextView rupeeText) {
        card.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amountText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
        rupeeText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
    }

    /**
     * Copies the card's displayed amount, trimmed, into the field and then highlights the card.
     * setText also fires the text watcher, which selects this card when the text parses to 500, so
     * the select call below leaves the same state. The seven handlers below follow the same
     * pattern for their own cards.
     */
    public void on500Click(View v) {
        String amount = amount500Text.getText().toString().trim();
        amountInput.setText(amount);
        select500();
    }

    public void on1000Click(View v) {
        String amount = amount1000Text.getText().toString().trim();
        amountInput.setText(amount);
        select1000();
    }

    public void on1500Click(View v) {
        String amount = amount1500Text.getText().toString().trim();
        amountInput.setText(amount);
        select1500();
    }

    public void on2000Click(View v) {
        String amount = amount2000Text.getText().toString().trim();
        amountInput.setText(amount);
        select2000();
    }

    public void on3000Click(View v) {
        String amount = amount3000Text.getText().toString().trim();
        amountInput.setText(amount);
        select3000();
    }

    public void on4000Click(View v) {
        String amount = amount4000Text.getText().toString().trim();
        amountInput.setText(amount);
        select4000();
    }

    public void on5000Click(View v) {
        String amount = amount5000Text.getText().toString().trim();
        amountInput.setText(amount);
        select5000();
    }

    public void on10000Click(View v) {
        String amount = amount10000Text.getText().toString().trim();
        amountInput.setText(amount);
        select10000();
    }

    /**
     * Highlights the 500 card and resets the other seven, so exactly one card is coloured after
     * the call. Each select method repeats this pattern with its own card highlighted.
     */
    public final void select500() {
        highlightDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    public final void select1000() {
        resetDenomination(card500, amount500Text, rupee500Text);
        highlightDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    public final void select1500() {
        resetDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        highlightDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    public final void select2000() {
        resetDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        highlightDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    public final void select3000() {
        resetDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        highlightDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    public final void select4000() {
        resetDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        highlightDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    public final void select5000() {
        resetDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        highlightDenomination(card5000, amount5000Text, rupee5000Text);
        resetDenomination(card10000, amount10000Text, rupee10000Text);
    }

    /**
     * Kept in step with the last branch of the text watcher, which resets the same eight cards.
     */
    public final void select10000() {
        resetDenomination(card500, amount500Text, rupee500Text);
        resetDenomination(card1000, amount1000Text, rupee1000Text);
        resetDenomination(card1500, amount1500Text, rupee1500Text);
        resetDenomination(card2000, amount2000Text, rupee2000Text);
        resetDenomination(card3000, amount3000Text, rupee3000Text);
        resetDenomination(card4000, amount4000Text, rupee4000Text);
        resetDenomination(card5000, amount5000Text, rupee5000Text);
        highlightDenomination(card10000, amount10000Text, rupee10000Text);
    }

    /**
     * Parses a query-string style reply such as "txnId=T1&Status=SUCCESS&responseCode=00". The
     * reply is split on '&' and each piece on '=', and the value of a key equal to "status" in any
     * letter case becomes payment_status in lower case. This example gives "success", so the
     * screen finishes. Only the first list element is read, so callers must pass at least one;
     * both calls in onActivityResult pass exactly one.
     */
    public final void handlePaymentResponse(ArrayList<String> responses) {
        String strResponse = responses.get(0);
        // A null reply becomes "discard", which has no Status key. payment_status therefore stays
        // empty and the screen stays open.
        if (strResponse == null) strResponse = "discard";

        String payment_status = "";
        String response[] = strResponse.split("&");
        for (int i = 0; i < response.length; i++) {
            // Pieces without '=' produce one element and are skipped, and so does "Status=",
            // because split drops the trailing empty string. For "Status=a=b" only "a" is kept. A
            // later Status key overrides an earlier one.
            String equalStr[] = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase()))
                    payment_status = equalStr[1].toLowerCase();
            }
        }
        // Only "success" and "submitted" close the screen. Any other status, or none, leaves the
        // form open.
        if (payment_status.equals("success") || payment_status.equals("submitted")) finish();
    }

    @Override
    public void onResult(Boolean status, String paymentURL) {
        // Opens paymentURL with ACTION_VIEW through a chooser titled pay_with, using request code
        // 0, which onActivityResult checks. The status argument is not read.
        Uri uri = Uri.parse(paymentURL);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        Intent upiPayIntent = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
        // resolveActivity is asked of the inner intent because the chooser wrapper itself resolves
        // to the system chooser. If no app can view the URI, a warning is shown and nothing is
        // started.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(upiPayIntent, 0);
        } else {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.no_upi_app_found));
        }
    }

    /**
     * The error flag is not consulted; the reply is read whenever requestState is stateFetch.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (requestState.compareTo(stateFetch) == 0) {
            try {
                JSONObject jObject = new JSONObject(response);
                BigDecimal fund_request_lock;
                try {
                    // A missing or non-numeric fund_request_lock becomes 0. stripTrailingZeros
                    // followed by toPlainString turns "500.00" into "500" rather than "5E+2".
                    fund_request_lock = new BigDecimal(jObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fund_request_lock = BigDecimal.ZERO;
                }
                this.fundRequestLock = fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This line sits outside the try, so the hint is set with whatever minimum is held,
            // even when parsing failed.
            infoText.setText(getResources().getString(R.string.inst_1, this.fundRequestLock));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            // Result code 11 is accepted besides RESULT_OK. Any other code, cancellation included,
            // is ignored and the screen stays.
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    // The outside app's reply is read from the "response" extra. When that extra
                    // is absent, the value is null, and handlePaymentResponse treats it as
                    // "discard".
                    String strResponse = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(strResponse);
                    handlePaymentResponse(dataList);
                } else {
                    // Without any data, "nothing" is passed. It has no Status key, so the screen
                    // stays open.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handlePaymentResponse(dataList);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen the same way the back button does, before the default
        // up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
