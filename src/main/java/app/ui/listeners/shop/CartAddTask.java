/*
 * Response listener for an add-to-cart request sent elsewhere. It stores the URL, params and
 * progress flag it is given, parses the reply's status and message, and on success calls loadCart
 * on the CartActivity so the cart on screen matches the server. Any other status only shows the
 * message, and error replies or malformed JSON change nothing on screen.
 */
package app.ui.listeners.shop;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.CartActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;

/**
 * Receives the answer to putting a product in the cart: shows the server's message and, when it
 * was added, has the cart load again.
 */
public class CartAddTask implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    /**
     * Typed as CartActivity because a successful reply calls its loadCart method directly.
     */
    public CartActivity listener;
    public Boolean showProgress;

    public CartAddTask(Context context, Activity activity, String url, HashMap<String, String> params, CartActivity listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than the text of TransactionCodes.SUCCESS shows as an error and
                // skips the reload.
                boolean added = jsonObject.getString("status").equals(TransactionCodes.SUCCESS.toString());
                AppUtils.showMessage(context, added ? MessageType.SUCCESS : MessageType.ERROR, jsonObject.getString("message"));
                if (added) {
                    listener.loadCart();
                }
            } catch (JSONException e) {
                // A parse failure here happens before the message, so the user sees nothing.
                e.printStackTrace();
            }
        }
    }
}
