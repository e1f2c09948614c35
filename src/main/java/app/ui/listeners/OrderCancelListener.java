/*
 * On click, starts an OrderCancelTask against CANCEL_ORDER_URL for one order, with the activity
 * serving as context, activity and listener.
 */
package app.ui.listeners;

import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;

import app.core.ApiEndpoints;
import app.ui.listeners.shop.OrderCancelTask;

public class OrderCancelListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    /**
     * Fixed at construction, so each order needs its own listener.
     */
    public final String orderId;

    public OrderCancelListener(OrdersDetailsActivity activity, String orderId){
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onClick(View v) {
        new OrderCancelTask(activity, activity, ApiEndpoints.CANCEL_ORDER_URL, orderId, activity, true).execute();
    }
}
