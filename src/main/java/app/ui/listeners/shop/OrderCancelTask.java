/*
 * Cancels one order. execute sends the encoded order id to the given URL through ApiRequest2, with
 * this object as the response listener, and onResponse reads status and message from the reply.
 * The message is shown whenever the reply parses. On success, the order_status the server returns
 * is passed to OrdersDetailsActivity's showStatus with both flags false.
 */
package app.ui.listeners.shop;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.OrdersDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;

/**
 * Asks the server to cancel an order, shows its message and, when cancelled, the order's new
 * status.
 */
public class OrderCancelTask implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url, orderId;
    public OrdersDetailsActivity listener;
    public Boolean showProgress;

    public OrderCancelTask(Context context, Activity activity, String url, String orderId, OrdersDetailsActivity listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.orderId = orderId;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // The id is encoded before it goes into the request, the same way WishlistTask encodes its
        // parameters.
        params.put("order_id", AppUtils.encode(orderId));
        new ApiRequest2(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean cancelled = jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString());
                AppUtils.showMessage(context, cancelled ? MessageType.SUCCESS : MessageType.ERROR, jsonObject.getString("message"));
                if (cancelled) {
                    // The server's own order_status is used rather than a fixed value; if a
                    // success reply lacks it, JSONException is thrown after the message was
                    // already shown, and showStatus is skipped.
                    listener.showStatus(jsonObject.getString("order_status"), false, false);
                }
            } catch (JSONException e) {
                // Parse failures are only printed, leaving the order screen as it was.
                e.printStackTrace();
            }
        }
    }
}
