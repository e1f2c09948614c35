/*
 * Shows a product list handed over in the intent as a two-column grid, without any network request
 * of its own. Both the Title and ProductList extras must be present; otherwise the shimmer
 * placeholder stays up and no adapter is set. The MultiViewAdapter holds one ListSection of the
 * products, drawn by ProductCard with layout product_view_2.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.m2recharge.R;

import app.ui.listeners.ProductsDataObserver;
import app.core.ui.shop.Product;
import app.core.ui.shop.ProductCard;

import java.util.ArrayList;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

public class ProductsActivity extends AppCompatActivity {

    public RecyclerView productsRecyclerView;
    public ShimmerFrameLayout shimmerFrameLayout;
    public MultiViewAdapter productsAdapter;
    public ListSection<Product> productsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productsRecyclerView = findViewById(R.id.rvProducts);
        shimmerFrameLayout = findViewById(R.id.shimmer_products_view);

        // The placeholder shows first and is swapped for the grid once the items are bound below.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        productsRecyclerView.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().setTitle(intent.getStringExtra("Title"));
            // Unchecked cast: the extra must hold a serialized ArrayList of Product.
            ArrayList<Product> productList = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            productsAdapter = new MultiViewAdapter();
            productsRecyclerView.setAdapter(productsAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // Taking the span lookup from the adapter and giving the adapter the manager's span
            // count of 2 keep item widths in step with the grid.
            layoutManager.setSpanSizeLookup(productsAdapter.getSpanSizeLookup());
            productsRecyclerView.setHasFixedSize(true);
            productsRecyclerView.setLayoutManager(layoutManager);
            productsList = new ListSection<>();
            productsList.addAll(productList);

            // set product card layout
            productsAdapter.registerItemBinders(
                    new ProductCard(ProductsActivity.this, ProductsActivity.this, R.layout.product_view_2, productsAdapter, productsList));

            productsAdapter.setSpanCount(layoutManager.getSpanCount());
            productsAdapter.addSection(productsList);
            // ProductsDataObserver receives this activity and is told of every later change to the
            // adapter's data.
            productsAdapter.registerAdapterDataObserver(new ProductsDataObserver(this));

            productsRecyclerView.setVisibility(View.VISIBLE);
            shimmerFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
