/*
 * Asks the server which payment options are enabled and passes the answer to a
 * PaymentOptionsListener. execute hands the stored URL, params and progress flag to ApiRequest2,
 * with this object as the response listener, so onResponse runs when the request returns.
 * onResponse reads each option as a flag string and its message, then makes a single
 * onPaymentOptions call. A network error produces no callback at all, and a reply that cannot be
 * read shows a generic error instead.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsCallback implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public PaymentOptionsListener listener;
    public Boolean showProgress;

    public PaymentOptionsCallback(Context context, Activity activity, String url, HashMap<String, String> params, PaymentOptionsListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        new ApiRequest2(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Each flag is true only when the field equals the string "1", so "0", "true" or
                // any other value reads as false. getString throws if pgw_status, upi, upi_apps or
                // any of the three messages is absent, and that ends in the catch.
                Boolean paymentGateway = jsonObject.getString("pgw_status").equals(
                        String.valueOf(1));
                Boolean upi = jsonObject.getString("upi").equals(
                        String.valueOf(1));
                Boolean upiApps = jsonObject.getString("upi_apps").equals(
                        String.valueOf(1));

                String pgwMessage = jsonObject.getString("pgw_msg");
                String upiMessage = jsonObject.getString("upi_msg");
                String upiAppMessage = jsonObject.getString("upi_app_msg");

                // The icici_bank pair is optional, and both the flag and its message must be
                // present. Otherwise the option stays false with an empty message.
                Boolean iciciBank = false;
                String iciciBankMessage = "";
                if (jsonObject.has("icici_bank") && jsonObject.has("icici_bank_msg")) {
                    iciciBank = jsonObject.getString("icici_bank").equals(
                            String.valueOf(1));
                    iciciBankMessage = jsonObject.getString("icici_bank_msg");
                }

                // collect_pay and qr are optional too and default to false when absent.
                Boolean collectPay = false;
                if(jsonObject.has("collect_pay")) {
                    collectPay = jsonObject.getString("collect_pay").equals(
                            String.valueOf(1));
                }
                Boolean qr = false;
                if(jsonObject.has("qr")) {
                    qr = jsonObject.getString("qr").equals(
                            String.valueOf(1));
                }
                listener.onPaymentOptions(upi, upiApps, paymentGateway, iciciBank,
                        collectPay, qr, upiMessage, upiAppMessage, pgwMessage, iciciBankMessage);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showMessage(context, MessageType.ERROR, context.getResources().getString(R.string.something_went_wrong));
            }
        }
    }
}
