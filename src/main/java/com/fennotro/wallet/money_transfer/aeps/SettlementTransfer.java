/*
 * The AEPS balance arrives through WalletBalanceLoader's callback into a string field. On a
 * transfer tap, the typed amount is checked against that field, and a valid amount goes to send.
 * Subclasses such as AEPSFundTransfer override send to change the endpoint and target. The
 * server's bare reply code comes back to onResponse. The shared fund-transfer layout is reused
 * with its credit and debit choice hidden.
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.SettlementType;
import app.core.TransactionCodes;
import app.core.ViewUtils;
import app.core.WalletBalanceCallback;
import app.core.WalletBalanceLoader;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Shows the AEPS balance and moves an amount of it, no more than the balance, to the wallet the
 * SettlementType extra names (AEPS_SETTLEMENT). A done settlement closes the screen.
 */
public class SettlementTransfer extends AppCompatActivity implements ResponseListener, WalletBalanceCallback {

    public TextView nameText, balanceText;
    public EditText amountField;
    public Button transferButton;
    /**
     * Stays "0" until the balance arrives, so any positive amount before then fails with the
     * low-balance message.
     */
    public String balance = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.title_settlement_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameText = findViewById(R.id.tvMemberName);
        balanceText = findViewById(R.id.tvBalance);
        amountField = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        findViewById(R.id.rbCredit).setVisibility(View.GONE);
        findViewById(R.id.rbDebit).setVisibility(View.GONE);

        ViewUtils.applyClickEffect(transferButton);
        // Loads in the background; setWalletBalance fills balance and balanceText when the reply
        // comes.
        new WalletBalanceLoader(this, this, this, false).load(ApiEndpoints.AEPS_BALANCE);
    }

    @Override
    public void setWalletBalance(String balance) {
        // Kept as text because onTransferClick parses it with new BigDecimal, so it must be plain
        // decimal text.
        this.balance = balance;
        balanceText.setText(getResources().getString(R.string.rupee) + " " + balance);
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Any parse failure, empty text included, becomes null and the please-enter message.
            // For example, "0" and "-5" are rejected on that same branch, and "12.50" against a
            // balance of "10" gets the low-balance message.
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = null;
        }
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(new BigDecimal(balance)) > 0) {
            amountField.setError(getResources().getString(R.string.your_balance_is_low));
            amountField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // toPlainString sends "1E+3" as "1000", so the server never receives exponent form.
            params.put("amount", AppUtils.encode(amount.toPlainString()));
            send(params);
        }
    }

    /** Sends the checked amount to the wallet the SettlementType extra names. */
    public void send(HashMap<String, String> params) {
        // Falls back to SettlementType.RECHARGE when no extra is given, and sends the value as
        // decimal digits.
        params.put("settlement_type", AppUtils.encode(String.valueOf(getIntent().getIntExtra("SettlementType", SettlementType.RECHARGE))));
        new ApiRequest2(this, this, ApiEndpoints.AEPS_SETTLEMENT, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Only TRANSFER_SUCCESS closes the screen. Any other code shows the failure message
            // and keeps the form for another try. When error is true, nothing is shown here.
            if (response.equals(TransactionCodes.TRANSFER_SUCCESS.toString())) {
                AppUtils.showMessage(this, MessageType.SUCCESS, getResources().getString(R.string.aeps_settled));
                finish();
            } else {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.aeps_settlement_failed));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
