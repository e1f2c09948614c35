/*
 * Runs a wallet top-up through Razorpay Checkout in two steps. First, fetchKey asks the server for
 * the key, and RazorpayKeyCallback passes that key to openCheckout. Then openCheckout builds the
 * options JSON from the stored amount, order id and method flags plus the customer's details, and
 * opens the checkout screen on the activity. The key given to the constructor is not kept;
 * checkout uses the key passed to openCheckout.
 */
package app.payment.wallet;

import android.app.Activity;
import android.content.Context;

import com.fennotro.m2recharge.R;
import com.razorpay.Checkout;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;

import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayPayment {
    public Activity activity;
    public Context context;
    public String amount;
    public String orderId;
    public Boolean netbanking, card, upi, wallet;

    public RazorpayPayment(Context context, Activity activity, String amount,
                           String orderId, String keyId, Boolean netbanking, Boolean card, Boolean upi,
                           Boolean wallet) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.orderId = orderId;
        this.netbanking = netbanking;
        this.card = card;
        this.upi = upi;
        this.wallet = wallet;
    }

    public void fetchKey() {
        HashMap<String, String> params = new HashMap<>();
        // The callback gets this object so the reply can reach openCheckout. The same empty params
        // map serves both the callback and the request.
        RazorpayKeyCallback razorpayKeyCallback = new RazorpayKeyCallback(context, activity,
                ApiEndpoints.razorpayKeyUrl, params, this, true);
        new ApiRequest2(context, activity, ApiEndpoints.razorpayKeyUrl, params,
                razorpayKeyCallback, true).execute();
    }

    public void openCheckout(String keyId) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(keyId);

        checkout.setImage(R.drawable.logo);
        try {
            JSONObject options = new JSONObject();
            options.put("name", context.getResources().getString(R.string.app_name));
            options.put("description", "Add to Wallet");
            options.put("currency", "INR");
            // amount is passed as the stored string, with no conversion here.
            options.put("amount", amount);
            options.put("order_id", orderId);

            JSONObject prefill = new JSONObject();
            // Prefill reads AppUtils.customerDetails, which must already be loaded. A null there
            // throws, and the catch reports it with the exception's message.
            prefill.put("name", AppUtils.customerDetails.firstName + " " + AppUtils.customerDetails.lastName);
            prefill.put("email", AppUtils.customerDetails.email);
            prefill.put("contact", AppUtils.customerDetails.mobile);
            options.put("prefill", prefill);

            JSONObject theme = new JSONObject();
            theme.put("color", context.getResources().getString(R.string.theme_color));
            options.put("theme", theme);

            JSONObject readonly = new JSONObject();
            readonly.put("email", true);
            readonly.put("contact", true);
            options.put("readonly", readonly);

            // The four method flags go under method exactly as given to the constructor.
            JSONObject method = new JSONObject();
            method.put("netbanking", netbanking);
            method.put("card", card);
            method.put("upi", upi);
            method.put("wallet", wallet);
            options.put("method", method);

            checkout.open(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(context, MessageType.ERROR, e.getMessage());
        }
    }
}
