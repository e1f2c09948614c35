/*
 * Opens SubCategoryActivity for an item tapped in CategoryActivity, passing the whole item as the
 * SubCategory extra. Unlike CategoryClickListener, it does not check subCategoryId, so every item
 * goes to the subcategory screen.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;

import app.ui.listeners.shop.CategoryItem;

public class SubCategoryClickListener implements View.OnClickListener {

    public final CategoryActivity activity;
    public final CategoryItem item;

    public SubCategoryClickListener(CategoryActivity activity, CategoryItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SubCategoryActivity.class);
        intent.putExtra("SubCategory", item);
        activity.startActivity(intent);
    }
}
