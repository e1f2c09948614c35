/*
 * Sends the given params to MONEY_TRANSFER_STATUS through ApiRequest2. On a successful reply it
 * reads "dmt" and "aeps" and passes each to the listener as a boolean. The listener must be set
 * before send, because the reply is delivered to it from onResponse.
 */
package app.core.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.ResponseListener;

/**
 * Asks the server which money-transfer services the customer may request, each "1" when so,
 * and tells the listener.
 */
public class MoneyTransferStatusRequest implements ResponseListener {
    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public MoneyTransferStatusListener listener;
    public Boolean showProgress;

    public MoneyTransferStatusRequest(Context context, Activity activity, HashMap<String, String> params,
                                      MoneyTransferStatusListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void send() {
        new ApiRequest2(context, activity, ApiEndpoints.MONEY_TRANSFER_STATUS, params, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error reply reports nothing, so the listener keeps the state it had.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only the exact text "1" gives true, and any other value gives false. A missing
                // field throws JSONException, and then the listener is never called.
                listener.onMoneyTransferStatus(jsonObject.getString("dmt").equals("1"), jsonObject.getString("aeps").equals("1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
