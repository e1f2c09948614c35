/*
 * Opens CategoryActivity for one category cell of the shop tab. It passes the item's id as
 * "CategoryID" and its name as "CategoryName", and the fragment supplies the context and starts
 * the activity.
 */
package app.core.fragments;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import app.core.listeners.ecommerce.CategoryItem;

/**
 * Opens the category of a shop tab category cell.
 */
public class CategoryClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final CategoryItem item;

    public CategoryClickListener(EcommerceFragmentNew fragment, CategoryItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        Intent intent = new Intent(fragment.requireContext(), CategoryActivity.class);
        intent.putExtra("CategoryID", item.id);
        intent.putExtra("CategoryName", item.name);
        fragment.startActivity(intent);
    }
}
