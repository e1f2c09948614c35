/*
 * Raises a cart line's quantity by one on click. The new value is sent with the product and
 * variant ids, read from their views, through a QuantityUpdateTask marked INCREASE. There is no
 * upper limit here, and the quantity text view is not changed by this listener.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import app.core.ApiEndpoints;
import app.core.ui.shop.QuantityUpdateTask;
import app.util.FieldValidator;

public class QuantityIncreaseListener implements View.OnClickListener {
    public final TextView quantityView;
    public final TextView productIdView;
    public final TextView variantIdView;
    public final CartActivity activity;

    public QuantityIncreaseListener(CartActivity activity, TextView quantityView, TextView productIdView, TextView variantIdView){
        this.activity = activity;
        this.quantityView = quantityView;
        this.productIdView = productIdView;
        this.variantIdView = variantIdView;
    }

    @Override
    public void onClick(View v) {
        Integer quantity;
        try{
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        }catch(Exception e){
            // An empty or non-numeric quantity counts as 0, so the request then sends "1".
            quantity = 0;
        }
        // Example: "3" becomes 4, which is sent as the string "4" together with the product id and
        // variant id.
        quantity = quantity+1;
        new QuantityUpdateTask(activity, activity, ApiEndpoints.CART_QUANTITY_URL, FieldValidator.getText(productIdView), FieldValidator.getText(variantIdView), quantity.toString(), activity, true, QuantityUpdateTask.INCREASE).execute();
    }
}
