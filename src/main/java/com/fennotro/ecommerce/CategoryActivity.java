/*
 * Shows one category's sub-categories and the first page of its products, using two requests
 * started in onCreate. The category tree comes from categoriesUrl through CategoriesFetcher, which
 * calls onCategoriesLoaded. Products come from ProductsRequest, which calls showProductDetails.
 * The two replies fill separate views, so their order does not matter. Without a CategoryID extra,
 * nothing is requested and both sections stay as the layout has them.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.listeners.ecommerce.CategoriesFetcher;
import app.core.listeners.ecommerce.CategoriesListener;
import app.core.listeners.ecommerce.CategoryItem;
import app.core.listeners.ecommerce.ProductSectionFetcher;
import app.core.ui.shop.Product;
import app.core.ui.shop.ProductRequestType;
import app.core.ui.shop.ProductsListener;
import app.core.ui.shop.ProductsRequest;
import app.ui.listeners.SubCategoryClickListener;

/**
 * One category (CategoryID, CategoryName): its sub-categories, each opening SubCategoryActivity,
 * and its products, each opening its details.
 */
public class CategoryActivity extends AppCompatActivity implements CategoriesListener, ProductsListener {

    public LinearLayout subCategoriesSection, llSubCategories;
    public GridLayout glProducts;
    public TextView emptyView;
    /**
     * Must be set before the category request goes out, since onCategoriesLoaded matches the tree
     * against it.
     */
    public String categoryId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setTitle(getIntent().getStringExtra("CategoryName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subCategoriesSection = findViewById(R.id.subCategoriesSection);
        llSubCategories = findViewById(R.id.llSubCategories);
        glProducts = findViewById(R.id.glProducts);
        emptyView = findViewById(R.id.tvEmpty);

        if (getIntent().hasExtra("CategoryID")) {
            categoryId = getIntent().getStringExtra("CategoryID");
            // The whole category tree is fetched and filtered in onCategoriesLoaded, not asked for
            // by id.
            new ApiRequest2(this, this, ApiEndpoints.categoriesUrl, new HashMap<>(), new CategoriesFetcher(this, this, this, false), false).send();

            HashMap<String, String> map = new HashMap<>();
            // Each parameter goes through AppUtils.encode; the type is the enum's name, CATEGORY.
            map.put("type", AppUtils.encode(ProductRequestType.CATEGORY.toString()));
            map.put("id", AppUtils.encode(categoryId));
            // Only offset "0" is ever sent from here, so only the first page of products is shown.
            map.put("offset", AppUtils.encode("0"));
            new ProductsRequest(this, this, ApiEndpoints.PRODUCTS_URL, map, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onCategoriesLoaded(ArrayList<CategoryItem> list) {
        // Cleared first so a repeated callback does not duplicate the sub-categories.
        llSubCategories.removeAllViews();
        for (CategoryItem category : list) {
            // An exact id match; if the category is not in the tree, no rows are added and the
            // section hides below.
            if (category.id.equals(categoryId)) {
                for (app.ui.listeners.shop.CategoryItem subCategory : category.subCategories) {
                    TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.sub_category_view, llSubCategories, false);
                    view.setText(subCategory.subCategoryName);
                    view.setOnClickListener(new SubCategoryClickListener(this, subCategory));
                    llSubCategories.addView(view);
                }
            }
        }
        // Visibility follows what was actually added, so a matching category with no
        // sub-categories also hides the section.
        subCategoriesSection.setVisibility(llSubCategories.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProductDetails(ArrayList<Product> productsList) {
        // The whole list size is passed as the count, so every product returned gets a view.
        ProductSectionFetcher.addProductViews(this, glProducts, productsList, productsList.size());
        // The empty message shows only when the reply held no products.
        emptyView.setVisibility(productsList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
