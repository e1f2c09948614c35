/*
 * Handles the reply to the Razorpay key request and opens checkout with the returned key.
 * RazorpayPayment.fetchKey builds this callback with itself as checkout and sends the request.
 * Once razor_key is read, openCheckout runs on that same payment object.
 */
package app.payment.wallet;

import android.app.Activity;
import android.content.Context;

import com.fennotro.m2recharge.R;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayKeyCallback implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public RazorpayPayment checkout;

    public RazorpayKeyCallback(Context context, Activity activity, String url, HashMap<String, String> params, RazorpayPayment checkout, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.checkout = checkout;
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        // On a network error or a missing razor_key, checkout never opens; a missing key is told.
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String razorKey = jsonObject.getString("razor_key");
                // openCheckout runs inside this try, so an exception that escapes it also ends in
                // the generic error message.
                checkout.openCheckout(razorKey);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(context, MessageType.ERROR, context.getResources().getString(R.string.something_went_wrong));
            }
        }
    }
}
