/*
 * Posts a product, one of its variants, the wanted quantity and an action code to the url the
 * caller gives. The outcome goes to a CartListener through updateVariantInfo. On success the
 * listener gets true and the quantity from the reply. Otherwise the server's message is shown, and
 * the listener gets false and the quantity that was asked for. A reply with an error, or one
 * missing status, quantity or message, reaches no listener.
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
 * Sets the quantity of a product's variant in the cart (CART_URL from the details screen,
 * CART_QUANTITY_URL from the cart) and tells the listener the quantity the server now holds.
 */
public class QuantityUpdateTask implements ResponseListener {
    /**
     * These codes are sent as the "action" form value, as the text "1" or "2".
     */
    public static final Integer INCREASE = 1;
    public static final Integer DECREASE = 2;

    public Context context;
    public Activity activity;
    public String url, productId, variantId, quantity;
    public CartListener listener;
    public Boolean showProgress;
    public Integer action;

    public QuantityUpdateTask(Context context, Activity activity, String url, String productId, String variantId, String quantity, CartListener listener, Boolean showProgress, Integer action) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.variantId = variantId;
        this.quantity = quantity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.action = action;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encode(productId));
        params.put("product_details_id", AppUtils.encode(variantId));
        params.put("quantity", AppUtils.encode(quantity));
        // action must not be null; a null action throws NullPointerException here, before any
        // request is made.
        params.put("action", AppUtils.encode(action.toString()));
        new ApiRequest2(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status equal to the text of TransactionCodes.SUCCESS counts as success;
                // any other status is a failure.
                if (jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString())) {
                    // The listener gets the server's quantity, not the one sent, so it shows what
                    // the cart now holds.
                    listener.updateVariantInfo(true, productId, variantId, jsonObject.getString("quantity"));
                } else {
                    AppUtils.showMessage(context, MessageType.ERROR, jsonObject.getString("message"));
                    // On failure the requested quantity is passed back unchanged, with false, so
                    // the listener can tell it was not applied.
                    listener.updateVariantInfo(false, productId, variantId, quantity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
