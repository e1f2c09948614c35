/*
 * Posts the amount and transaction type to the UPI payment-link endpoint and reads the JSON reply.
 * On status "1" the callback gets true and the payment_url; otherwise the server's message is
 * shown as a long toast and the callback is not called.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server for a UPI payment link for the amount. Status "1" hands the link to the
 * callback; any other status shows the server's message.
 */
public class PaymentInitiation implements ResponseListener {
    public Context context;
    public Activity activity;
    public String amount;
    public String txnType;
    public ResultCallback callback;
    public Boolean showProgress;

    public PaymentInitiation(Context context, Activity activity, String amount, String txnType, ResultCallback callback, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.txnType = txnType;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    public void initiate() {
        HashMap<String, String> params = new HashMap<>();
        // Values are encoded here because AppUtils.requestParams encodes only the keys of the
        // caller's fields.
        params.put("amount", AppUtils.encode(amount));
        params.put("txn_type", AppUtils.encode(txnType));
        new ApiRequest2(context, activity, ApiEndpoints.UPI_PAYMENT_LINK, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    callback.onResult(true, jsonObject.getString("payment_url"));
                } else {
                    AppUtils.showMessage(context, MessageType.ERROR, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                // A malformed reply, such as one without payment_url, is only printed; network
                // errors are ignored too, so the callback stays silent in both cases.
                e.printStackTrace();
            }
        }
    }
}
