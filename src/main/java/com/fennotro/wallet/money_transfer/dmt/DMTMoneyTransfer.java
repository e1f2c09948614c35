/*
 * Parses the Beneficiary extra into a JSONObject, which is shown at the top and supplies
 * beneficiary_id. The DMT wallet balance arrives through WalletBalanceLoader into balance. A tap
 * validates the amount against it and posts the mobile number, beneficiary id and amount to
 * DMT_TRANSFER. The JSON reply's status decides the outcome: "1" sends the transaction to
 * DMTReceipt and closes this screen, so back from the receipt returns to the beneficiary list.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.TransactionHistory;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.WalletBalanceCallback;
import app.core.WalletBalanceLoader;
import app.util.FieldValidator;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an amount from the DMT wallet to the beneficiary in the Beneficiary extra, on
 * FundTransferRequest's form; the done transfer opens DMTReceipt.
 */
public class DMTMoneyTransfer extends AppCompatActivity implements ResponseListener, WalletBalanceCallback {

    public TextView nameText, bankText, balanceText;
    public EditText amountField;
    public Button transferButton;
    public JSONObject beneficiary;
    /**
     * ZERO until the balance arrives, so any positive amount before then fails with
     * low_wallet_balance.
     */
    public BigDecimal balance = BigDecimal.ZERO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);
        getSupportActionBar().setTitle(R.string.title_dmt_money_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameText = findViewById(R.id.tvMemberName);
        bankText = findViewById(R.id.tvDisplayID);
        balanceText = findViewById(R.id.tvBalance);
        amountField = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        findViewById(R.id.rbCredit).setVisibility(View.GONE);
        findViewById(R.id.rbDebit).setVisibility(View.GONE);

        try {
            // The keys read here are the ones DMTBeneficiaries shows in its rows.
            beneficiary = new JSONObject(getIntent().getStringExtra("Beneficiary"));
            nameText.setText(beneficiary.getString("name"));
            bankText.setText(beneficiary.getString("bank_name") + " " + beneficiary.getString("account_number"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new WalletBalanceLoader(this, this, this, false).load(ApiEndpoints.DMT_WALLET_BALANCE);

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public void setWalletBalance(String balance) {
        // Kept as a BigDecimal so the check against the amount is exact decimal arithmetic.
        this.balance = new BigDecimal(balance);
        balanceText.setText(getResources().getString(R.string.rupee) + " " + balance);
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Empty or non-numeric text throws and is caught as null. The empty case still gets
            // its own message, because it is checked first below.
            amount = new BigDecimal(FieldValidator.getText(amountField));
        } catch (Exception e) {
            amount = null;
        }
        // The checks run in order: empty text gives please_enter_amount, then text that won't
        // parse or is zero or less gives please_enter_valid_amount, then an amount over the
        // balance gives low_wallet_balance. For example, "abc" and "0" both get the valid-amount
        // message, and "500" against a balance of 300 gets the low-balance one.
        if (FieldValidator.textEquals(amountField, "")) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount == null || amount.signum() <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_valid_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(balance) > 0) {
            amountField.setError(getResources().getString(R.string.low_wallet_balance));
            amountField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", AppUtils.encode(getIntent().getStringExtra("MobileNumber")));
            params.put("beneficiary_id", AppUtils.encode(beneficiary.optString("beneficiary_id")));
            // toPlainString keeps exponent form such as "5E+2" out of the request.
            params.put("amount", AppUtils.encode(amount.toPlainString()));
            new ApiRequest2(this, this, ApiEndpoints.DMT_TRANSFER, params, this, true).execute();
        }
    }

    /** A done transfer comes back as its history row; a refused one with the server's reason. */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject reply = new JSONObject(response);
                // Android's JSONObject.getString converts a numeric 1 to "1", so the status
                // matches whether the server sends a number or a string.
                if (reply.getString("status").equals("1")) {
                    // The history item conversion turns the reply's transaction object into the
                    // extra DMTReceipt shows. finish removes the form, so back from the receipt
                    // cannot resend it.
                    startActivity(new Intent(this, DMTReceipt.class).putExtra("isReportView", true)
                            .putExtra("Transaction", TransactionHistory.item(reply.getJSONObject("transaction"))));
                    finish();
                } else {
                    // A refused transfer keeps the form filled and shows the server's own reason.
                    AppUtils.showMessage(this, MessageType.ERROR, reply.getString("message"));
                }
            } catch (JSONException e) {
                // A malformed reply or a missing key is only logged. No message shows and the
                // screen stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
