/*
 * Binds Order items into rows of a MultiViewAdapter list. createViewHolder inflates the layout
 * given to the constructor, and canBindData accepts only Order items. bindViewHolder fills the
 * row's five text views and sets a click handler that opens OrdersDetailsActivity. The whole Order
 * travels as the "Order" extra, which works because Order and its OrderProduct list are
 * Serializable.
 */
package app.core.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.m2recharge.R;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;

/**
 * An order's row: number, date, status, amount and item count; a tap opens its details.
 */
public class OrderCard extends ItemBinder<Order, OrderCard.ViewHolder> {
    public Activity activity;
    public int layoutId;

    public OrderCard(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, layoutId));
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Order;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, final Order order) {
        // The number, amount and item count are each formatted through a string resource with one
        // argument.
        holder.orderId.setText(activity.getResources().getString(R.string.shop_order_number, order.id));
        holder.date.setText(order.date);
        holder.status.setText(order.status);
        holder.amount.setText(activity.getResources().getString(R.string.shop_price, order.amount));
        // The item count is the number of product lines, not their total quantity. For example,
        // two lines of three units each show 2.
        holder.items.setText(activity.getResources().getString(R.string.shop_items, String.valueOf(order.products.size())));
        // A new listener is set on each bind. It replaces the one a recycled holder kept from its
        // previous order, so a tap opens the order shown now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OrdersDetailsActivity.class);
                intent.putExtra("Order", order);
                activity.startActivity(intent);
            }
        });
    }

    public static class ViewHolder extends ItemViewHolder<Order> {
        public TextView orderId, date, status, amount, items;

        public ViewHolder(View itemView) {
            super(itemView);
            orderId = itemView.findViewById(R.id.tvOrderID);
            date = itemView.findViewById(R.id.tvOrderDate);
            status = itemView.findViewById(R.id.tvStatus);
            amount = itemView.findViewById(R.id.tvAmount);
            items = itemView.findViewById(R.id.tvItems);
        }
    }
}
