/*
 * Shows the member and balance from the extras, and offers credit and debit radios as is_credit
 * and is_debit allow. On Transfer it checks the choice and the amount before posting to
 * FUND_TRANSFER. The reply is compared with the TRANSFER_SUCCESS and LOW_BALANCE codes, and only
 * success sets RESULT_OK and closes the screen.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Credits or debits one member's wallet (the money-transfer wallet with is_dmt_wallet) through
 * FUND_TRANSFER; is_credit and is_debit say which of the two are offered. A done transfer returns
 * RESULT_OK.
 */
public class FundTransferRequest extends AppCompatActivity implements ResponseListener {

    public TextView nameText, displayIdText, businessNameText, balanceText;
    public RadioButton creditRadio, debitRadio;
    public EditText amountField;
    public Button transferButton;
    /**
     * balance is the Balance extra as text; it is shown as is and parsed again for the debit
     * check.
     */
    public String memberId = "", balance = "0";
    public boolean isDmtWallet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.fund_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameText = findViewById(R.id.tvMemberName);
        displayIdText = findViewById(R.id.tvDisplayID);
        businessNameText = findViewById(R.id.tvBusinessName);
        balanceText = findViewById(R.id.tvBalance);
        creditRadio = findViewById(R.id.rbCredit);
        debitRadio = findViewById(R.id.rbDebit);
        amountField = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);

        Intent intent = getIntent();
        memberId = intent.getStringExtra("ID");
        balance = intent.getStringExtra("Balance");
        isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        nameText.setText(intent.getStringExtra("FirstName") + " " + intent.getStringExtra("LastName"));
        displayIdText.setText(intent.getStringExtra("DisplayID"));
        businessNameText.setText(intent.getStringExtra("BusinessName"));
        balanceText.setText(getResources().getString(R.string.rupee) + " " + balance);

        // With both allowed, neither radio is preselected and the user must choose; with exactly
        // one allowed, that one is checked. With neither allowed, both are hidden and every
        // transfer attempt stops at the warning.
        boolean isCredit = intent.getBooleanExtra("is_credit", false);
        boolean isDebit = intent.getBooleanExtra("is_debit", false);
        creditRadio.setVisibility(isCredit ? View.VISIBLE : View.GONE);
        debitRadio.setVisibility(isDebit ? View.VISIBLE : View.GONE);
        if (isCredit && !isDebit) {
            creditRadio.setChecked(true);
        } else if (isDebit && !isCredit) {
            debitRadio.setChecked(true);
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Text that is not a plain decimal, such as "12a", leaves amount null, which the
            // validity check below rejects.
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = null;
        }
        BigDecimal memberBalance;
        try {
            // A missing or unreadable Balance extra counts as zero, so any debit is then refused.
            memberBalance = new BigDecimal(balance);
        } catch (Exception e) {
            memberBalance = BigDecimal.ZERO;
        }

        // Checks run in this order and stop at the first failure: a type chosen, a non-blank
        // amount, an amount above zero, and for debits no more than the balance.
        if (!creditRadio.isChecked() && !debitRadio.isChecked()) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.members_select_credit_or_debit));
        } else if (amountField.getText().toString().trim().equals("")) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_valid_amount));
            amountField.requestFocus();
        } else if (debitRadio.isChecked() && amount.compareTo(memberBalance) > 0) {
            amountField.setError(getResources().getString(R.string.members_debit_above_balance));
            amountField.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("member_id", AppUtils.encode(memberId));
            // toPlainString avoids exponent form, so an entry of "1e3" is sent as "1000".
            params.put("amount", AppUtils.encode(amount.toPlainString()));
            params.put("transfer_type", AppUtils.encode(creditRadio.isChecked() ? "credit" : "debit"));
            // The wallet choice is sent as "1" for the money-transfer wallet and "0" otherwise.
            params.put("is_dmt_wallet", AppUtils.encode(isDmtWallet ? "1" : "0"));
            new ApiRequest2(this, this, ApiEndpoints.FUND_TRANSFER, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Only exact matches with the code strings count; any other reply is reported as a
            // failed transfer.
            if (response.equals(TransactionCodes.TRANSFER_SUCCESS.toString())) {
                AppUtils.showMessage(this, MessageType.SUCCESS, getResources().getString(R.string.members_fund_transferred));
                setResult(RESULT_OK);
                finish();
            } else if (response.equals(TransactionCodes.LOW_BALANCE.toString())) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.low_wallet_balance));
            } else {
                AppUtils.showMessage(this, MessageType.FAILURE, getResources().getString(R.string.members_fund_transfer_failed));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
