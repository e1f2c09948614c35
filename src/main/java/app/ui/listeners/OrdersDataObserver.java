/*
 * Keeps the OrdersActivity and reads its public recyclerView field on every callback. That field
 * must therefore be assigned before the adapter reports any change, or the callback fails. Range
 * positions and counts are not used; any change triggers a full decoration pass.
 */
package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Every adapter change callback invalidates the list's item decorations, so they follow the
 * orders list.
 */
public class OrdersDataObserver extends RecyclerView.AdapterDataObserver {

    public final OrdersActivity activity;

    public OrdersDataObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload is ignored, and the change is handled through the two-argument overload.
        onItemRangeChanged(positionStart, itemCount);
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.recyclerView.invalidateItemDecorations();
    }
}
