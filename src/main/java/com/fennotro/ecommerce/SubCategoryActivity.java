/*
 * Shows the products of one sub-category. onCreate reads the CategoryItem extra, titles the screen
 * with its name and requests the first page of that sub-category from PRODUCTS_URL.
 * showProductDetails then lays the result into the grid.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.listeners.ecommerce.ProductSectionFetcher;
import app.core.ui.shop.Product;
import app.core.ui.shop.ProductRequestType;
import app.core.ui.shop.ProductsListener;
import app.core.ui.shop.ProductsRequest;
import app.ui.listeners.shop.CategoryItem;

/**
 * The products of one sub-category (SubCategory), each opening its details.
 */
public class SubCategoryActivity extends AppCompatActivity implements ProductsListener {

    public GridLayout glProducts;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        glProducts = findViewById(R.id.glProducts);
        emptyView = findViewById(R.id.tvEmpty);

        CategoryItem item = (CategoryItem) getIntent().getSerializableExtra("SubCategory");
        // With no extra, no title is set and nothing is requested, so the grid stays as the layout
        // leaves it.
        if (item != null) {
            getSupportActionBar().setTitle(item.subCategoryName);
            HashMap<String, String> map = new HashMap<>();
            map.put("type", AppUtils.encode(ProductRequestType.SUB_CATEGORY.toString()));
            // Unlike search, the sub-category is chosen by its id rather than by text, and offset
            // "0" asks for the first page.
            map.put("id", AppUtils.encode(item.subCategoryId));
            map.put("offset", AppUtils.encode("0"));
            new ProductsRequest(this, this, ApiEndpoints.PRODUCTS_URL, map, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void showProductDetails(ArrayList<Product> productsList) {
        // Same layout step as search: every returned product is added, and tvEmpty shows only when
        // the list is empty.
        ProductSectionFetcher.addProductViews(this, glProducts, productsList, productsList.size());
        emptyView.setVisibility(productsList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
