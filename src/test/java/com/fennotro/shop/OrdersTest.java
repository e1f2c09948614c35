/*
 * Checks the order list and order details screens against orders written straight into the server
 * store through Shop.addOrder. The list comes newest first, so positions count back from the
 * latest order. Details show the amount and products, and show a cancel control only for an order
 * that can still be cancelled. Cancelling and returning are each checked on the accepted path and
 * on the server's refusal, whose message the screen shows as a toast.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void boot() {
        Host.boot();
        Shop.signIn();
    }

    /**
     * Starts the list directly and waits until it holds exactly count orders, so the recycler has
     * data for openOrder.
     */
    static OrdersActivity openOrders(int count) {
        OrdersActivity orders = Host.start(OrdersActivity.class);
        Host.idleUntil(() -> orders.ordersList.size() == count, 10_000);
        return orders;
    }

    /**
     * Rows are laid out after the data arrives, so this waits, with a shorter 1000 limit, until
     * the layout manager has a view at the position before clicking it.
     */
    static OrdersDetailsActivity openOrder(OrdersActivity orders, int position) {
        Host.idleUntil(() -> orders.recyclerView.getLayoutManager().findViewByPosition(position) != null, 1000);
        orders.recyclerView.getLayoutManager().findViewByPosition(position).performClick();
        return Shop.next(orders);
    }

    @Test
    public void ordersPageInFromTheCartAndOpenTheirDetailsAndProducts() throws Exception {
        Shop.addOrder("91", "2024-05-01 10:00:00", "Delivered", "101", "1");
        Shop.addOrder("92", "2024-05-02 10:00:00", "Placed", "201", "2", "301", "1");
        Shop.addOrder("93", "2024-05-03 10:00:00", "Shipped", "601", "1");
        Shop.addOrder("94", "2024-05-04 10:00:00", "Cancelled", "401", "1");
        CartActivity cart = Host.start(CartActivity.class);
        cart.findViewById(R.id.ordersView).performClick();
        OrdersActivity orders = Shop.next(cart);
        // Newest first, the list reads 94, 93, 92, 91, so position 2 below opens order 92 with its
        // two product lines.
        Host.idleUntil(() -> orders.ordersList.size() == 4, 10_000);
        assertEquals(4, orders.totalCount);
        assertEquals("94", orders.ordersList.get(0).id);
        assertEquals("91", orders.ordersList.get(3).id);

        OrdersDetailsActivity order = openOrder(orders, 2);
        assertEquals("Order #92", order.orderId.getText().toString());
        assertEquals("₹ 324", order.amount.getText().toString());
        // A Placed order keeps the cancel control; the Delivered order in the return test hides
        // it.
        assertEquals(View.VISIBLE, order.cancelView.getVisibility());
        assertEquals(2, order.productsLayout.getChildCount());
        assertEquals("Qty: 2", Shop.text(order.productsLayout.getChildAt(0), R.id.tvQuantity));
        order.productsLayout.getChildAt(1).performClick();
        assertEquals("3", Shop.<ProductDetailsActivity>next(order).productId);
    }

    @Test
    public void cancelShowsTheNewStatusAndARefusalItsMessage() throws Exception {
        JSONObject shipped = Shop.addOrder("81", "2024-05-01 10:00:00", "Shipped", "601", "1");
        Shop.addOrder("82", "2024-05-02 10:00:00", "Placed", "201", "1");
        OrdersActivity orders = openOrders(2);

        // Position 0 is order 82, the newer Placed one; position 1 is the Shipped order 81.
        OrdersDetailsActivity placed = openOrder(orders, 0);
        placed.cancelView.performClick();
        Host.idleUntil(() -> placed.status.getText().toString().equals("Cancelled"), 10_000);
        assertEquals(View.GONE, placed.cancelView.getVisibility());
        assertEquals("Cancelled", Host.server().store.table("orders").stream().filter(o -> o.optString("order_id").equals("82")).findFirst().get().optString("order_status"));

        OrdersDetailsActivity late = openOrder(orders, 1);
        // The stored status changes after the details are on screen, so the screen still offers
        // cancel and it is the server that refuses; the shown status stays as loaded.
        shipped.put("order_status", "Delivered");
        late.cancelView.performClick();
        Host.idleUntil(() -> "This order is delivered and can't be cancelled".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("Shipped", late.status.getText().toString());
    }

    @Test
    public void aReturnNeedsAReasonAndIsStoredOnce() throws Exception {
        Shop.addOrder("71", "2024-05-01 10:00:00", "Delivered", "101", "2");
        OrdersDetailsActivity order = openOrder(openOrders(1), 0);
        assertEquals(View.GONE, order.cancelView.getVisibility());
        View returnView = order.productsLayout.getChildAt(0).findViewById(R.id.returnView);

        returnView.performClick();
        // An empty reason is caught on the device with a toast, and the same dialog is then filled
        // in and submitted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(order.getString(R.string.please_enter_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtReason)).setText("Grains were broken");
        dialog.findViewById(R.id.submit).performClick();
        Host.idleUntil(() -> !dialog.isShowing(), 10_000);
        List<JSONObject> returns = Host.server().store.table("returns");
        JSONObject stored = returns.get(returns.size() - 1);
        assertEquals("Grains were broken", stored.getString("reason"));
        // The stored amount is the line's total: two units of variant 101 at 135 each make 270.
        assertEquals("270", stored.getString("amount"));

        // A second request for the same product is refused by the server and the dialog stays
        // showing, so only the first return is stored.
        returnView.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.txtReason)).setText("Again");
        again.findViewById(R.id.submit).performClick();
        Host.idleUntil(() -> "A return of this product is already requested".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertTrue(again.isShowing());
    }
}
