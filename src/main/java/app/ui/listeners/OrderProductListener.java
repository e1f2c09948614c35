/*
 * Opens ProductDetailsActivity for one product of an order, passing the id captured at
 * construction as the ProductID extra. Unlike OpenProductListener, the id is a fixed string rather
 * than text read from a view at click time.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public class OrderProductListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String productId;

    public OrderProductListener(OrdersDetailsActivity activity, String productId){
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra("ProductID", productId);
        activity.startActivity(intent);
    }
}
