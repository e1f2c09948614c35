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
import java.util.Collections;

import k.a.d_2;
import k.a.e_2;

/**
 * Two-column grid of products passed in through the intent. This screen fetches nothing itself.
 */
public class ProductsActivity extends AppCompatActivity {

    public RecyclerView productsRecyclerView;
    public ShimmerFrameLayout shimmerFrameLayout;
    public e_2 productsAdapter;
    public d_2<Product> productsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().s(R.string.products);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        productsRecyclerView = findViewById(R.id.rvProducts);
        shimmerFrameLayout = findViewById(R.id.shimmer_products_view);

        // The shimmer stays visible if either extra is missing, because only the branch below
        // hides it.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        productsRecyclerView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras are required, and "ProductList" must hold a serializable ArrayList<Product>.
        if(intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().t(intent.getStringExtra("Title"));
            ArrayList<Product> productList = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            productsAdapter = new e_2();
            productsRecyclerView.setAdapter(productsAdapter);
            // Two columns per row.
            GridLayoutManager glm = new GridLayoutManager(this, 2);
            glm.Q = productsAdapter.i;
            productsRecyclerView.setHasFixedSize(true);
            productsRecyclerView.setLayoutManager(glm);
            productsList = new d_2<>();
            productsList.k(productList);

            // set product card layout
            Collections.addAll(productsAdapter.d,
                    new ProductCard(ProductsActivity.this, ProductsActivity.this, R.layout.product_view_2, productsAdapter, productsList));

            productsAdapter.l(glm.L);
            productsAdapter.h(productsList);
            productsAdapter.a.registerObserver(new ProductsDataObserver(this));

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
