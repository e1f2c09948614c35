/*
 * Lowers a cart line's quantity by one on click. The new value is sent with the product and
 * variant ids, read from their views, through a QuantityUpdateTask marked DECREASE. The quantity
 * text view itself is not changed here.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import app.core.ApiEndpoints;
import app.core.ui.shop.QuantityUpdateTask;
import app.util.FieldValidator;

public class QuantityDecreaseListener implements View.OnClickListener {
    public final TextView quantityView;
    public final TextView productIdView;
    public final TextView variantIdView;
    public final CartActivity activity;

    public QuantityDecreaseListener(CartActivity activity, TextView quantityView, TextView productIdView, TextView variantIdView){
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
            // An empty or non-numeric quantity counts as 0, which the check below then ignores.
            quantity = 0;
        }

        // This listener sends nothing at a quantity of 1 or less. Example: "3" sends "2", while
        // "1" sends nothing.
        if(quantity > 1) {
            quantity = quantity - 1;
            new QuantityUpdateTask(activity, activity, ApiEndpoints.CART_QUANTITY_URL, FieldValidator.getText(productIdView), FieldValidator.getText(variantIdView), quantity.toString(), activity, true, QuantityUpdateTask.DECREASE).execute();
        }
    }
}
