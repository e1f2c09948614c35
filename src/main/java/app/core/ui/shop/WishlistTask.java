/*
 * Adds a product to the wishlist or removes it. execute builds the request from productId and
 * action and sends it through ApiRequest2 with this object as its response listener. onResponse
 * reads the reply's status and message, shows the message as a success or an error, and then
 * reports to the WishlistListener with the same productId and action, whatever the status was.
 * Error replies and malformed JSON produce neither a message nor a callback.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;

/**
 * Adds a product to the customer's wishlist or removes it, and tells the listener.
 */
public class WishlistTask implements ResponseListener {
    /**
     * Codes sent as the "action" parameter: ADD goes out as "1" and REMOVE as "2".
     */
    public static final Integer ADD = 1;
    public static final Integer REMOVE = 2;

    public Context context;
    public Activity activity;
    public String url, productId;
    public WishlistListener listener;
    public Boolean showProgress;
    /**
     * Must not be null, because execute calls toString on it to build the encoded parameter.
     */
    public Integer action;

    public WishlistTask(Context context, Activity activity, String url, String productId, WishlistListener listener, Boolean showProgress, Integer action) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.listener = listener;
        this.showProgress = showProgress;
        this.action = action;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encode(productId));
        params.put("action", AppUtils.encode(action.toString()));
        new ApiRequest2(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status equal to the text of TransactionCodes.SUCCESS counts as done; any
                // other value is a failure.
                boolean status = jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString());
                AppUtils.showMessage(context, status ? MessageType.SUCCESS : MessageType.ERROR, jsonObject.getString("message"));
                // The listener hears about both outcomes; a status of false means the change was
                // not made.
                listener.onWishlistUpdated(status, productId, action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
