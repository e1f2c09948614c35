package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Every adapter change callback re-runs the empty check, so the empty state follows the orders
 * list.
 */
public class OrdersDataObserver extends RecyclerView.g_2 {

    public final OrdersActivity activity;

    public OrdersDataObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.recyclerView.checkEmpty();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        activity.recyclerView.checkEmpty();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        b(positionStart, itemCount);
        activity.recyclerView.checkEmpty();
    }

    @Override
    public void e(int fromPosition, int toPosition) {
        activity.recyclerView.checkEmpty();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.recyclerView.checkEmpty();
    }
}
