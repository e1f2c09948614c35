/*
 * Keeps the ProductsActivity and reads its public productsRecyclerView field on every callback.
 * That field must therefore be assigned before the adapter reports any change. Range positions and
 * counts are not used; any change leads to a full decoration pass.
 */
package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

/**
 * Every adapter change callback invalidates the list's item decorations, so they follow the
 * products list.
 */
public class ProductsDataObserver extends RecyclerView.AdapterDataObserver {

    public final ProductsActivity activity;

    public ProductsDataObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.productsRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productsRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload is ignored, and the change is handled through the two-argument overload.
        onItemRangeChanged(positionStart, itemCount);
        activity.productsRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.productsRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productsRecyclerView.invalidateItemDecorations();
    }
}
