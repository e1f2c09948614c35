/*
 * Builds the details screen for one order, passed as a serializable "Order" extra. onCreate fills
 * the header and inflates one row per product into productsLayout, each row with its own click and
 * return listeners. It also collects every row's return button in returnViews. showStatus then
 * sets the status text and shows or hides the cancel button and all collected return buttons
 * together. showStatus must run after the rows exist, because it reaches only the return buttons
 * already in returnViews.
 */
package com.fennotro.ecommerce;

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
import app.core.ui.shop.Order;
import app.core.ui.shop.OrderProduct;
import app.ui.listeners.OrderCancelListener;
import app.ui.listeners.OrderProductListener;
import app.ui.listeners.ReturnDialogListener;

import io.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * One order (Order): its number, date, status and amount, the cancel button while it can be
 * cancelled, and its products, each opening its details and, once the order can be returned,
 * offering a return.
 */
public class OrdersDetailsActivity extends AppCompatActivity {

    public Order order;
    public TextView orderId, orderDate, status, amount;
    public RoundRectView cancelView;
    public LinearLayout productsLayout;
    /**
     * Filled once per product row in onCreate; showStatus toggles only the buttons held in this
     * list.
     */
    public ArrayList<View> returnViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);

        getSupportActionBar().setTitle(R.string.shop_order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        orderId = findViewById(R.id.tvOrderID);
        orderDate = findViewById(R.id.tvOrderDate);
        status = findViewById(R.id.tvStatus);
        amount = findViewById(R.id.tvAmount);
        cancelView = findViewById(R.id.cancelView);
        productsLayout = findViewById(R.id.productsLayout);

        // Without the extra the screen closes at once and no product rows are built.
        order = (Order) getIntent().getSerializableExtra("Order");
        if (order == null) {
            finish();
            return;
        }

        orderId.setText(getResources().getString(R.string.shop_order_number, order.id));
        orderDate.setText(order.date);
        amount.setText(getResources().getString(R.string.shop_price, order.amount));
        // The cancel listener gets this activity and the order id; whether the button is visible
        // is decided later by showStatus.
        cancelView.setOnClickListener(new OrderCancelListener(this, order.id));

        LayoutInflater inflater = LayoutInflater.from(this);
        for (OrderProduct product : order.products) {
            // Inflated against productsLayout for its layout parameters but not attached, so the
            // row is added only once filled, at the end of the loop.
            View view = inflater.inflate(R.layout.order_product_view, productsLayout, false);
            // These two views are filled here and also handed to the return listener, which
            // receives the views themselves rather than their text.
            TextView productDetailsId = view.findViewById(R.id.tvProductDetailsID), productImage = view.findViewById(R.id.tvProductImage);
            productDetailsId.setText(product.productDetailsId);
            productImage.setText(product.image);
            ((TextView) view.findViewById(R.id.tvProductName)).setText(product.name);
            ((TextView) view.findViewById(R.id.tvProductVariant)).setText(product.variant);
            ((TextView) view.findViewById(R.id.tvQuantity)).setText(getResources().getString(R.string.shop_quantity, product.quantity));
            ((TextView) view.findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.shop_price, product.amount));
            AppUtils.loadImage(this, (ImageView) view.findViewById(R.id.ivProductImage), product.image);
            // Tapping the row opens by productId, while the return button gets the order id and
            // product fields; the two are separate click targets within the same row.
            view.setOnClickListener(new OrderProductListener(this, product.productId));
            View returnView = view.findViewById(R.id.returnView);
            returnView.setOnClickListener(new ReturnDialogListener(this, order.id, product.name, product.variant, product.quantity, productDetailsId, productImage, product.amount));
            returnViews.add(returnView);
            productsLayout.addView(view);
        }

        // Run last so every return button is already in returnViews; with no products only the
        // status text and cancel button change.
        showStatus(order.status, order.cancellable, order.returnable);
    }

    /** Shows the order's status and which of cancel and return it still allows. */
    public void showStatus(String orderStatus, boolean cancellable, boolean returnable) {
        status.setText(orderStatus);
        // GONE rather than INVISIBLE, so a hidden cancel or return button takes no room in the
        // layout.
        cancelView.setVisibility(cancellable ? View.VISIBLE : View.GONE);
        for (View returnView : returnViews) {
            returnView.setVisibility(returnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
