/*
 * Shows the cart and the wishlist from a single CART_LIST_URL reply: onResume calls loadCart, and
 * onResponse rebuilds both lists from scratch and adds up the total. Quantity buttons and
 * add-to-cart buttons report back through updateVariantInfo, which reloads everything on success.
 * The rows, counts and total shown therefore always come from the latest server reply, never from
 * local edits. Both lists use the same row layout; the buttons shown differ by list.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ui.shop.CartListener;
import app.ui.listeners.AddToCartListener;
import app.ui.listeners.OpenProductListener;
import app.ui.listeners.QuantityDecreaseListener;
import app.ui.listeners.QuantityIncreaseListener;

/**
 * The customer's cart (CART_LIST_URL): a row per variant with its quantity counter, the total,
 * and below it the wishlist, whose rows put their product in the cart. Loaded again on every
 * resume and after every change.
 */
public class CartActivity extends AppCompatActivity implements ResponseListener, CartListener {

    /**
     * emptyView and totalLayout swap with whether the cart is empty; wishlistSection hides when
     * the wishlist is empty.
     */
    public LinearLayout cartLayout, wishlistLayout, wishlistSection, emptyView, totalLayout;
    public TextView total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle(R.string.shop_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        cartLayout = findViewById(R.id.cartLayout);
        wishlistLayout = findViewById(R.id.wishlistLayout);
        wishlistSection = findViewById(R.id.wishlistSection);
        emptyView = findViewById(R.id.emptyView);
        totalLayout = findViewById(R.id.totalLayout);
        total = findViewById(R.id.tvTotal);

        findViewById(R.id.ordersView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CartActivity.this, OrdersActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the cart after returning from a product or from the
        // orders screen.
        loadCart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void loadCart() {
        new ApiRequest2(this, this, ApiEndpoints.CART_LIST_URL, new HashMap<>(), this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                // The reply must be an object holding "cart" and "wishlist" arrays; if either is
                // missing, the exception is thrown before any view is cleared, so the previous
                // screen stays as it was.
                JSONObject object = new JSONObject(response);
                JSONArray cart = object.getJSONArray("cart");
                JSONArray wishlist = object.getJSONArray("wishlist");
                BigDecimal sum = BigDecimal.ZERO;

                // Cleared first so that a reload does not stack duplicate rows.
                cartLayout.removeAllViews();
                for (int i = 0; i < cart.length(); i++) {
                    JSONObject item = cart.getJSONObject(i);
                    View view = addRow(cartLayout, item);
                    // The hidden id views are handed to the listeners, which read them when
                    // clicked.
                    TextView quantity = view.findViewById(R.id.tvQuantity), productId = view.findViewById(R.id.tvProductID), variantId = view.findViewById(R.id.tvProductDetailsID);
                    quantity.setText(item.getString("quantity"));
                    view.findViewById(R.id.addView).setOnClickListener(new QuantityIncreaseListener(this, quantity, productId, variantId));
                    view.findViewById(R.id.removeView).setOnClickListener(new QuantityDecreaseListener(this, quantity, productId, variantId));
                    // A cart row keeps its quantity counter but hides add-to-cart.
                    view.findViewById(R.id.addToCartView).setVisibility(View.GONE);
                    // BigDecimal keeps decimal prices exact: price "49.50" with quantity "2" adds
                    // 99.00 to the sum.
                    sum = sum.add(new BigDecimal(item.getString("price")).multiply(new BigDecimal(item.getString("quantity"))));
                }

                wishlistLayout.removeAllViews();
                for (int i = 0; i < wishlist.length(); i++) {
                    View view = addRow(wishlistLayout, wishlist.getJSONObject(i));
                    // A wishlist row is the reverse: no counter, only add-to-cart, keyed by the
                    // variant id.
                    view.findViewById(R.id.countLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.addToCartView).setOnClickListener(new AddToCartListener(this, (TextView) view.findViewById(R.id.tvProductDetailsID)));
                }

                // stripTrailingZeros turns 99.00 into 99, and toPlainString keeps a total of 100
                // from printing as 1E+2.
                total.setText(getResources().getString(R.string.shop_price, sum.stripTrailingZeros().toPlainString()));
                emptyView.setVisibility(cart.length() == 0 ? View.VISIBLE : View.GONE);
                totalLayout.setVisibility(cart.length() == 0 ? View.GONE : View.VISIBLE);
                wishlistSection.setVisibility(wishlist.length() == 0 ? View.GONE : View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Adds a row showing the product's image, name, variant and price; the row opens the product. */
    public final View addRow(LinearLayout layout, JSONObject item) throws JSONException {
        // Inflated without attaching, so the row is added once, explicitly, at the end.
        View view = LayoutInflater.from(this).inflate(R.layout.cart_item, layout, false);
        TextView productId = view.findViewById(R.id.tvProductID);
        productId.setText(item.getString("product_id"));
        ((TextView) view.findViewById(R.id.tvProductDetailsID)).setText(item.getString("product_details_id"));
        ((TextView) view.findViewById(R.id.tvProductName)).setText(item.getString("name"));
        ((TextView) view.findViewById(R.id.tvVariant)).setText(item.getString("variant"));
        ((TextView) view.findViewById(R.id.tvPrice)).setText(getResources().getString(R.string.shop_price, item.getString("price")));
        // The item's "image" value is prefixed with IMAGE_BASE_URL.
        AppUtils.loadImage(this, (ImageView) view.findViewById(R.id.ivProductImage), ApiEndpoints.IMAGE_BASE_URL + item.getString("image"));
        view.setOnClickListener(new OpenProductListener(this, productId));
        layout.addView(view);
        return view;
    }

    @Override
    public void updateVariantInfo(Boolean status, String productId, String variantId, String quantity) {
        // A change that failed leaves the screen as it is; a successful one reloads the whole
        // cart, which also recomputes the total.
        if (status) {
            loadCart();
        }
    }
}
