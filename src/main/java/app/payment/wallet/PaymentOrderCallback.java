/*
 * Sends an order request and, on success, hands the returned order, payment and recharge ids to a
 * PaymentOrderListener. execute always sends the request with the progress indicator on. A status
 * other than "1" shows the server's own message. An unreadable reply or a missing field shows a
 * generic error, and a network error does nothing.
 */
package app.payment.wallet;

import android.app.Activity;
import android.content.Context;

import com.fennotro.m2recharge.R;

import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentOrderCallback implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public PaymentOrderListener listener;

    public PaymentOrderCallback(Context context, Activity activity, String url, HashMap<String, String> params, PaymentOrderListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public void execute() {
        new ApiRequest2(context, activity, url, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    String r_order_id = jsonObject.getString("r_order_id");
                    String payment_id = jsonObject.getString("payment_id");
                    String recharge_id = "";
                    // recharge_id is optional and reaches the listener as an empty string when the
                    // reply omits it.
                    if (jsonObject.has("recharge_id")) {
                        recharge_id = jsonObject.getString("recharge_id");
                    }
                    listener.onPaymentOrder(r_order_id, payment_id, recharge_id);
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showMessage(context, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(context, MessageType.ERROR, context.getResources().getString(R.string.something_went_wrong));
            }
        }
    }
}
