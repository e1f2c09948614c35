/*
 * Opens the next category screen for a tapped item. An item whose subCategoryId is "-1" goes to
 * CategoryActivity with its id and name, and any other item is passed whole to
 * SubCategoryActivity.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;

import app.ui.listeners.shop.CategoryItem;

public class CategoryClickListener implements View.OnClickListener {
    public final CategoriesActivity activity;
    public final CategoryItem item;

    public CategoryClickListener(CategoriesActivity activity, CategoryItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The "-1" marker is compared as text, so subCategoryId must be non-null.
        if(item.subCategoryId.equals("-1")){
            intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("CategoryID", item.categoryId);
            intent.putExtra("CategoryName", item.categoryName);
        }else{
            intent = new Intent(activity, SubCategoryActivity.class);
            // Passing the whole CategoryItem requires it to be Serializable or Parcelable.
            intent.putExtra("SubCategory", item);
        }
        activity.startActivity(intent);
    }
}
