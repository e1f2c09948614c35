/*
 * Helpers for the shop tests that keep the signed-in customer and the home screen in static
 * fields. signIn must therefore run before any method that reads account, and openTab before
 * anything that uses home. Test data is written straight into server store tables tagged with that
 * customer's id. Lookups filter by that id, so records of other accounts in the same tables are
 * ignored.
 */
package com.fennotro.shop;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What the shop's tests share: a signed-in customer on the shop tab, and records of their own. */
final class Shop {
    /**
     * Set by signIn and read by the store helpers here and by the tests; null until signIn runs.
     */
    static Store.Account account;
    static HomeActivity home;

    private Shop() {
    }

    static Store.Account signIn() {
        return account = Host.signInNew();
    }

    /** Opens home as the signed-in customer and taps the shop in the bottom navigation. */
    static EcommerceFragmentNew openTab() {
        home = Host.start(HomeActivity.class);
        home.findViewById(R.id.navigation_ecommerce_new).performClick();
        // One short idle lets the navigation switch fragments before the fragment manager is read.
        Host.idleUntil(() -> true, 50);
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The shop fragment is the primary navigation fragment inside the nav host's child
        // manager.
        return (EcommerceFragmentNew) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void addToCart(String variantId, int quantity) throws JSONException {
        Host.server().store.table("cart").add(new JSONObject().put("customer_id", account.id()).put("product_details_id", variantId).put("quantity", quantity));
    }

    static JSONObject cartLine(String variantId) {
        for (JSONObject line : Host.server().store.table("cart")) {
            if (line.optString("customer_id").equals(account.id()) && line.optString("product_details_id").equals(variantId)) {
                return line;
            }
        }
        return null;
    }

    /** An order of the signed-in customer: lines of variant id and quantity. */
    static JSONObject addOrder(String id, String date, String status, String... lines) throws JSONException {
        JSONArray products = new JSONArray();
        // lines are read in pairs, variant id then quantity, so ("201", "2", "301", "1") becomes
        // two product entries; an odd count fails on the missing quantity.
        for (int i = 0; i < lines.length; i += 2) {
            products.put(new JSONObject().put("product_details_id", lines[i]).put("quantity", lines[i + 1]));
        }
        JSONObject order = new JSONObject().put("order_id", id).put("customer_id", account.id()).put("order_date", date)
                .put("order_status", status).put("products", products);
        Host.server().store.table("orders").add(order);
        return order;
    }

    /** The texts of the children's name views (R.id.tvProductName or the given id), in order. */
    static List<String> names(ViewGroup group, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Hidden children are skipped, so the list holds only rows the user can see.
            if (child.getVisibility() == View.VISIBLE) {
                names.add(((TextView) child.findViewById(id)).getText().toString());
            }
        }
        return names;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends android.app.Activity> T next(android.app.Activity from) {
        // peek leaves the started intent in place for Host.follow to take; this only waits until
        // one exists.
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10_000);
        return Host.follow(from);
    }
}
