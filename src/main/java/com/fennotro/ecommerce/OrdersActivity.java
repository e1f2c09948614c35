/*
 * Shows the customer's orders page by page in a RecyclerView through a MultiViewAdapter with one
 * ListSection. loadOrders sends the number of rows already shown as the offset. onResponse appends
 * the new rows, records the server's total and tells OrdersScrollListener, the adapter's
 * infinite-loading helper, that the page is done and, when nothing more is left, that all pages
 * are. totalCount and ordersList are the shared state that decides both the next offset and when
 * loading stops.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.m2recharge.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ui.shop.Order;
import app.core.ui.shop.OrderCard;
import app.ui.listeners.OrdersDataObserver;
import app.ui.listeners.OrdersScrollListener;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

/**
 * The customer's orders (ORDERS_URL), a page at a time from the number already shown, more as the
 * list is scrolled to its end until totalCount are shown; a row opens OrdersDetailsActivity.
 */
public class OrdersActivity extends AppCompatActivity implements ResponseListener {

    public RecyclerView recyclerView;
    public TextView emptyView;
    public MultiViewAdapter ordersAdapter;
    public ListSection<Order> ordersList;
    public OrdersScrollListener scrollListener;
    /**
     * The total reported by the latest reply.
     */
    public int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.shop_my_orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.rvOrders);
        emptyView = findViewById(R.id.tvEmpty);

        ordersAdapter = new MultiViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(ordersAdapter);
        // The binder is registered before any row is added, so each Order has a card to bind it.
        ordersAdapter.registerItemBinders(new OrderCard(this, R.layout.order_view));
        ordersList = new ListSection<>();
        ordersAdapter.addSection(ordersList);
        scrollListener = new OrdersScrollListener(this, recyclerView, R.layout.item_loading);
        ordersAdapter.setInfiniteLoadingHelper(scrollListener);
        ordersAdapter.registerAdapterDataObserver(new OrdersDataObserver(this));

        loadOrders();
    }

    /** Coming back from an order's details, where it may have been cancelled, shows the list anew. */
    @Override
    public void onRestart() {
        super.onRestart();
        // recreate() runs onCreate again with an empty list, so loading restarts from offset 0;
        // this happens on any return to the screen after it was stopped.
        recreate();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void loadOrders() {
        HashMap<String, String> map = new HashMap<>();
        // The offset is the count already shown: with 20 rows on screen it is "20".
        map.put("offset", AppUtils.encode(String.valueOf(ordersList.size())));
        // The last argument is true only for the first page.
        new ApiRequest2(this, this, ApiEndpoints.ORDERS_URL, map, this, ordersList.size() == 0).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject object = new JSONObject(response);
                totalCount = object.getInt("total");
                JSONArray orders = object.getJSONArray("orders");
                ArrayList<Order> list = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    list.add(new Order(orders.getJSONObject(i)));
                }
                ordersList.addAll(list);
                // Loading stops once the total is reached or a page comes back empty; with a total
                // of 45 and pages of 20, it stops after the third reply (20, 40, 45).
                if (ordersList.size() >= totalCount || list.size() == 0) {
                    scrollListener.markAllPagesLoaded();
                }
                // The empty message is based on everything loaded so far, not just the latest
                // page.
                emptyView.setVisibility(ordersList.size() == 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called outside the error check, so a failed or unparsable reply still ends the current
        // page's loading state.
        scrollListener.markCurrentPageLoaded();
    }
}
