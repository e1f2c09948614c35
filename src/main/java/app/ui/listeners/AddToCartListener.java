/*
 * Adds one product to the cart on click. The product details id is read from a text view at click
 * time, trimmed, encoded and posted to the cart endpoint.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.ui.listeners.shop.CartAddTask;

import java.util.HashMap;

public class AddToCartListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView textView;

    public AddToCartListener(CartActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> data = new HashMap<>();
        data.put("product_details_id", AppUtils.encode(textView.getText().toString().trim()));
        // The CartAddTask is never executed itself; it is built with the same endpoint and data
        // and given to ApiRequest2 as the response listener.
        CartAddTask task = new CartAddTask(activity, activity, ApiEndpoints.CART_PRODUCT_URL, data, activity, true);
        new ApiRequest2(activity, activity, ApiEndpoints.CART_PRODUCT_URL, data, task, true).execute();
    }
}
