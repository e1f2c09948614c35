/*
 * Lets the user type a product search and, on submit, requests the first page of matching products
 * from PRODUCTS_URL. The results come back through showProductDetails, which lays them into the
 * grid and shows the empty label when nothing matched. Typing alone sends nothing.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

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

/**
 * Searches the shop's products for the submitted text; each result opens its details.
 */
public class SearchActivity extends AppCompatActivity implements ProductsListener {

    public SearchView searchView;
    public GridLayout glProducts;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setTitle(R.string.shop_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.searchView);
        glProducts = findViewById(R.id.glProducts);
        emptyView = findViewById(R.id.tvEmpty);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Every value is passed through AppUtils.encode; offset "0" asks for the first
                // page, and the query is trimmed so "  shoes " is sent as "shoes".
                HashMap<String, String> map = new HashMap<>();
                map.put("type", AppUtils.encode(ProductRequestType.SEARCH.toString()));
                map.put("search", AppUtils.encode(query.trim()));
                map.put("offset", AppUtils.encode("0"));
                new ProductsRequest(SearchActivity.this, SearchActivity.this, ApiEndpoints.PRODUCTS_URL, map, SearchActivity.this, Boolean.TRUE).execute();
                // Drops focus from the search field once the request has been started.
                searchView.clearFocus();
                // Returning true tells SearchView the submit was handled, so it does not run its
                // own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves each keystroke to SearchView itself; no request is made
                // until submit.
                return false;
            }
        });
    }

    @Override
    public void showProductDetails(ArrayList<Product> productsList) {
        // The whole list size is passed as the count, so every returned product is laid out.
        ProductSectionFetcher.addProductViews(this, glProducts, productsList, productsList.size());
        // An empty result shows tvEmpty; any result hides it.
        emptyView.setVisibility(productsList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
