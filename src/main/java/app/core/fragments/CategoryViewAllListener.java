/*
 * Opens CategoriesActivity with every category the shop tab holds, passed whole as the
 * "CategoryList" extra. The list goes through putExtra's Serializable form, since ArrayList and
 * CategoryItem are both Serializable.
 */
package app.core.fragments;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

import app.core.listeners.ecommerce.CategoryItem;

/**
 * Opens the list of all categories (CategoryList) from the shop tab.
 */
public class CategoryViewAllListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final ArrayList<CategoryItem> list;

    public CategoryViewAllListener(EcommerceFragmentNew fragment, ArrayList<CategoryItem> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // requireContext throws if the fragment has detached before the click.
        Intent intent = new Intent(fragment.requireContext(), CategoriesActivity.class);
        intent.putExtra("CategoryList", list);
        fragment.startActivity(intent);
    }
}
