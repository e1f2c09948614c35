/*
 * Pages the orders list through InfiniteLoadingHelper. When the helper calls onLoadNextPage,
 * OrdersActivity is asked to load more orders.
 */
package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

import mva2.adapter.util.InfiniteLoadingHelper;

public class OrdersScrollListener extends InfiniteLoadingHelper {

    public final OrdersActivity activity;

    public OrdersScrollListener(OrdersActivity activity, RecyclerView recyclerView, int layoutId) {
        super(recyclerView, layoutId);
        this.activity = activity;
    }

    @Override
    public void onLoadNextPage(int index) {
        // load more only while fewer orders are shown than available
        if(activity.ordersAdapter.getItemCount() < activity.totalCount){
            // The page index is ignored, and loadOrders decides what comes next. Example: 20 of 45
            // shown loads more; 45 of 45 stops.
            activity.loadOrders();
        }
    }
}
