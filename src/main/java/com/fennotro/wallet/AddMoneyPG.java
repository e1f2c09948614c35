/*
 * Adds money to the wallet through Razorpay Checkout. onCreate preloads Checkout and asks
 * FUND_REQUEST_LOCK for a minimum amount. onPayAmountClick checks the amount against that minimum
 * and asks CREATE_ORDER for an order, and onPaymentOrder keeps the payment id and requests
 * PAYMENT_METHODS through a WalletMethodsCallback that holds the key. openCheckout converts the
 * amount to paise and starts RazorpayPayment, and a successful payment leads to verifyPayment,
 * whose reply onResponse uses either to finish the screen or to show the server's message.
 * requestState tells onResponse whether a reply belongs to the minimum fetch or to the
 * verification.
 */
package com.fennotro.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.ViewUtils;

import app.payment.wallet.PaymentConstants;
import app.payment.wallet.PaymentOrderCallback;
import app.payment.wallet.PaymentOrderListener;
import app.payment.wallet.RazorpayPayment;
import app.payment.wallet.WalletMethodsCallback;
import app.payment.wallet.WalletPaymentListener;

import app.util.FieldValidator;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPG extends AppCompatActivity implements ResponseListener, PaymentOrderListener, PaymentResultWithDataListener, WalletPaymentListener {

    public EditText amountInput;
    public Button payButton;
    public TextView infoText;

    /**
     * Holds the minimum amount string taken from the FUND_REQUEST_LOCK reply. It stays empty until
     * that reply is parsed, and while it is empty onPayAmountClick uses a minimum of 0.
     */
    public String fundRequestLock = "";

    /**
     * Sends each server reply to the right branch of onResponse. stateFetch and
     * statePayment only need to differ.
     */
    public Integer requestState = 0;
    public final Integer stateFetch = 7, statePayment = 1;

    /**
     * The order's payment id, stored by onPaymentOrder and sent back as payment_id in
     * verifyPayment.
     */
    public String paymentId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Preload payment resources
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        infoText = findViewById(R.id.text1);

        // The state is set before sending so that the reply reaches the first branch of
        // onResponse.
        requestState = stateFetch;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest2(this, this, ApiEndpoints.FUND_REQUEST_LOCK, params, this, true).send();

        ViewUtils.applyClickEffect(payButton);
    }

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
            minLimit = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            minLimit = 0.0;
        }

        Boolean flag;
        // Non-positive or unparsable amounts get please_enter_amount, and amounts below the
        // minimum get inst_1 with that minimum. For example, with a minimum of "100", 99.5 is
        // refused and 100 passes.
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
            HashMap<String, String> params = new HashMap<>();
            // The amount is sent as typed. txn_type carries PaymentConstants.DEFAULT_VALUE,
            // encoded the same way as the other parameters.
            FieldValidator.putText(amountInput, params, "amount");
            params.put("txn_type", AppUtils.encode(PaymentConstants.DEFAULT_VALUE.toString()));
            new PaymentOrderCallback(this, this, ApiEndpoints.CREATE_ORDER, params, this, true).execute();
        }
    }

    @Override
    public void onPaymentOrder(String RAZORPAY_KEY, String PAYMENT_ID, String order_id) {
        paymentId = PAYMENT_ID;
        HashMap<String, String> params = new HashMap<>();
        // The callback receives the response of the payment methods request
        WalletMethodsCallback callback = new WalletMethodsCallback(this, this, ApiEndpoints.PAYMENT_METHODS, params, this, true, RAZORPAY_KEY);
        new ApiRequest2(this, this, ApiEndpoints.PAYMENT_METHODS, params, callback, true).send();
    }

    /**
     * Converts the rupee text into paise for Checkout: "150.50" becomes 15050.00 and, after
     * stripTrailingZeros, "15050". Text that is not a number becomes "0". The four flags and the
     * key are passed to RazorpayPayment unchanged.
     */
    public void openCheckout(Boolean creditCardFlag, Boolean upiFlag, Boolean netBankingFlag, Boolean walletFlag, String razorPayKey) {
        BigDecimal money;
        try {
            money = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            money = BigDecimal.ZERO;
        }
        BigDecimal amountInPaise = money.multiply(new BigDecimal(100));
        String strAmount = amountInPaise.stripTrailingZeros().toPlainString();
        new RazorpayPayment(this, this, strAmount, razorPayKey, "Add to Wallet", creditCardFlag, upiFlag, netBankingFlag, walletFlag).fetchKey();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String msg = getResources().getString(R.string.error) + ": ";
        // Each listed Checkout error code gets its own message string after the error prefix. Any
        // other code shows the prefix alone.
        if (i == 2) {
            msg += getResources().getString(R.string.network_error);
        } else if (i == 3) {
            msg += getResources().getString(R.string.invalid_options);
        } else if (i == 0) {
            msg += getResources().getString(R.string.payment_cancelled);
        } else if (i == 6) {
            msg += getResources().getString(R.string.tls_error);
        }

        AppUtils.showMessage(this, MessageType.ERROR, msg);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // Forwards the order id, payment id and signature from Checkout to the server for
            // verification. An exception here is only logged, so the user sees no message.
            verifyPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyPayment(String razorPayOrderId, String razorPayPaymentId, String razorPaySignature) {
        // Moves onResponse to the verification branch. The amount is read from the field again at
        // this point rather than carried over from the order.
        requestState = statePayment;
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encode(razorPayOrderId));
        params.put("razorpay_payment_id", AppUtils.encode(razorPayPaymentId));
        params.put("razorpay_signature", AppUtils.encode(razorPaySignature));
        params.put("payment_id", AppUtils.encode(paymentId));
        new ApiRequest2(this, this, ApiEndpoints.VERIFY_PAYMENT, params, this, true).send();
    }

    @Override
    public void onResponse(String response, boolean status) {
        if (requestState.compareTo(stateFetch) == 0) {
            try {
                JSONObject jObject = new JSONObject(response);
                BigDecimal fund_request_lock;
                try {
                    fund_request_lock = new BigDecimal(jObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fund_request_lock = BigDecimal.ZERO;
                }
                fundRequestLock = fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            infoText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if (requestState.compareTo(statePayment) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String txt_status = jsonObject.getString("status");
                if (txt_status.equals("1")) {
                    AppUtils.showMessage(this, MessageType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = jsonObject.getString("message");
                    AppUtils.showMessage(this, MessageType.ERROR, msg);
                }
            } catch (Exception e) {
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
