/*
 * Checks the cart screen of a freshly signed-in customer whose cart and wishlist records are
 * placed straight into the server store. One test traces the total as the row counter changes a
 * quantity, including the stock limit and opening a row's product. The other starts from an empty
 * cart and moves a wishlist item into it.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void boot() throws Exception {
        Host.boot();
        Shop.signIn();
    }

    /**
     * Goes through the shop tab because Shop.home is set only by openTab, then waits for the total
     * so the rows are filled.
     */
    static CartActivity openCart() {
        Shop.openTab();
        shadowOf(Shop.home).clickMenuItem(R.id.miCart);
        CartActivity cart = Shop.next(Shop.home);
        Host.idleUntil(() -> cart.total.getText().length() > 0, 10_000);
        return cart;
    }

    static void click(LinearLayout rows, int row, int id) {
        rows.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void cartRowsShowTheirLinesAndTotalAndTheCounterChangesTheQuantity() throws Exception {
        Shop.addToCart("101", 2);
        Shop.addToCart("501", 2);
        CartActivity cart = openCart();
        assertEquals(Arrays.asList("Basmati Rice", "Wired Earphones"), Shop.names(cart.cartLayout, R.id.tvProductName));
        assertEquals("1 kg", Shop.text(cart.cartLayout.getChildAt(0), R.id.tvVariant));
        // Worked totals: rice at 135 times 2 is 270, so the two earphones make up the remaining
        // 600 of 870; one more rice gives 405 + 600 = 1005.
        assertEquals("₹ 135", Shop.text(cart.cartLayout.getChildAt(0), R.id.tvPrice));
        assertEquals("₹ 870", cart.total.getText().toString());

        click(cart.cartLayout, 0, R.id.addView);
        Host.idleUntil(() -> cart.total.getText().toString().equals("₹ 1005"), 10_000);
        assertEquals("3", Shop.text(cart.cartLayout.getChildAt(0), R.id.tvQuantity));
        click(cart.cartLayout, 0, R.id.removeView);
        Host.idleUntil(() -> cart.total.getText().toString().equals("₹ 870"), 10_000);
        // The decrease must reach the server, not only the screen, so the stored line is read
        // back.
        assertEquals(2, Shop.cartLine("101").optInt("quantity"));

        click(cart.cartLayout, 1, R.id.addView);
        // Variant 501 was seeded at quantity 2, which the refusal reports as all the stock, so the
        // stored line stays at 2.
        Host.idleUntil(() -> "Only 2 left in stock".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(2, Shop.cartLine("501").optInt("quantity"));

        cart.cartLayout.getChildAt(1).performClick();
        assertEquals("5", Shop.<ProductDetailsActivity>next(cart).productId);
    }

    @Test
    public void anEmptyCartShowsTheEmptyViewAndMinusStopsAtOne() throws Exception {
        Host.server().store.table("wishlist").add(new JSONObject().put("customer_id", Shop.account.id()).put("product_id", "3"));
        CartActivity cart = openCart();
        assertEquals(View.VISIBLE, cart.emptyView.getVisibility());
        assertEquals(View.GONE, cart.totalLayout.getVisibility());
        assertEquals(Arrays.asList("Masala Chips"), Shop.names(cart.wishlistLayout, R.id.tvProductName));

        click(cart.wishlistLayout, 0, R.id.addToCartView);
        Host.idleUntil(() -> cart.cartLayout.getChildCount() == 1, 10_000);
        assertEquals(View.GONE, cart.emptyView.getVisibility());
        assertEquals("₹ 20", cart.total.getText().toString());

        // At quantity 1 the minus leaves the line in place, so adding from the wishlist again
        // raises it to 2 without the quantity warning.
        click(cart.cartLayout, 0, R.id.removeView);
        click(cart.wishlistLayout, 0, R.id.addToCartView);
        Host.idleUntil(() -> "2".equals(Shop.text(cart.cartLayout.getChildAt(0), R.id.tvQuantity)), 10_000);
        assertFalse(ShadowToast.showedToast("Please choose a quantity"));
    }
}
