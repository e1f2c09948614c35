/*
 * Handles the reply that carries the customer's cart count. A reply without error is stored in the
 * fragment, and the activity is then told to rebuild its options menu. The context and
 * showProgress fields are only stored here.
 */
package app.core.listeners.ecommerce;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ui.EcommerceFragmentNew;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ResponseListener;

/**
 * Receives the customer's cart count ("cart_count") and redraws the shop tab's menu, whose cart
 * icon shows it.
 */
public class UserDataFetcher implements ResponseListener {
    public Context context;
    public Activity activity;
    public EcommerceFragmentNew fragment;
    public Boolean showProgress;

    public UserDataFetcher(Context context, Activity activity, EcommerceFragmentNew fragment, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Nothing changes when the reply has an error or when the fragment's context field is
        // null.
        if (!error && fragment.context != null) {
            try {
                // The count is stored before invalidateOptionsMenu so the rebuilt menu can show
                // it. A missing or non-integer cart_count throws, and the old count and menu stay
                // as they were.
                fragment.cartCount = new JSONObject(response).getInt("cart_count");
                activity.invalidateOptionsMenu();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
