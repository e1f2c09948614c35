/*
 * Lists every category from the serialized CategoryList extra, with no network request. Each
 * category with an id other than "0" becomes a bold row followed by an indented row for each of
 * its sub-categories, in list order. Both kinds of row go through addRow and get a
 * CategoryClickListener with their item. A category row's item is built from the category's id,
 * name and image, with "-1" and "" in the sub-category places.
 */
package com.fennotro.ecommerce;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import java.util.ArrayList;

import app.core.AppUtils;
import app.ui.listeners.CategoryClickListener;
import app.ui.listeners.shop.CategoryItem;

/**
 * All the shop's categories (CategoryList, from the shop tab), each followed by its
 * sub-categories; a category opens CategoryActivity and a sub-category SubCategoryActivity.
 */
public class CategoriesActivity extends AppCompatActivity {

    public LinearLayout categoriesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        getSupportActionBar().setTitle(R.string.shop_categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        categoriesLayout = findViewById(R.id.categoriesLayout);

        // The cast is unchecked; if the extra is missing, the list is null and the screen stays
        // empty.
        ArrayList<app.core.listeners.ecommerce.CategoryItem> list = (ArrayList<app.core.listeners.ecommerce.CategoryItem>) getIntent().getSerializableExtra("CategoryList");
        if (list != null) {
            for (app.core.listeners.ecommerce.CategoryItem category : list) {
                // "0" marks the blank cells the shop tab pads its grid with.
                if (!category.id.equals("0")) {
                    // The category's own name is passed for the label, while sub-category rows
                    // below use subCategoryName.
                    addRow(new CategoryItem(category.id, category.name, "-1", "", category.imageUrl), category.name, true);
                    for (CategoryItem subCategory : category.subCategories) {
                        addRow(subCategory, subCategory.subCategoryName, false);
                    }
                }
            }
        }
    }

    /**
     * isCategory picks the styling: category rows are bold, and sub-category rows are indented
     * instead.
     */
    public final void addRow(CategoryItem item, String name, boolean isCategory) {
        View view = LayoutInflater.from(this).inflate(R.layout.category_row, categoriesLayout, false);
        TextView tvName = view.findViewById(R.id.tvCategoryName);
        tvName.setText(name);
        // The indent is 48 dp turned into pixels, for example 96 px at density 2.0; only the start
        // padding changes.
        if (isCategory) {
            tvName.setTypeface(null, Typeface.BOLD);
        } else {
            // Sub-categories are indented under their category.
            view.setPaddingRelative((int) (48 * getResources().getDisplayMetrics().density), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        }
        AppUtils.loadImage(this, (ImageView) view.findViewById(R.id.ivCategoryImage), item.imageUrl);
        view.setOnClickListener(new CategoryClickListener(this, item));
        // Rows are appended, so the screen keeps the order of the list.
        categoriesLayout.addView(view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
