/*
 * Opens ProductDetailsActivity for a cart entry, passing the product id from a text view through
 * FieldValidator.putTextExtra under the key ProductID.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

import app.util.FieldValidator;

public class OpenProductListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView view;

    public OpenProductListener(CartActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // The view is read when the click happens, so the id is whatever the row shows at that
        // moment.
        FieldValidator.putTextExtra(view, intent, "ProductID");
        activity.startActivity(intent);
    }
}
