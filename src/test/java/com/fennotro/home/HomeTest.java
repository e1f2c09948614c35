/*
 * Tests the home screen for an account that Host.signInNew creates and signs in before each test.
 * openHome starts HomeActivity and waits for the services grid to get its adapter; the tests then
 * read views with text and find the fragment on show with shownFragment while switching tabs,
 * opening the add-money dialog, following service tiles and using the toolbar menu. Data is
 * arranged before openHome by changing the account, the store's tables or its seed, so the screen
 * loads the changed values, and storeUnread writes notifications straight into shared preferences.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fennotro.HomeActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.ui.EcommerceFragmentNew;
import com.fennotro.ui.HomeFragment1;
import com.fennotro.ui.NotificationsFragment;
import com.fennotro.ui.ProfileFragment;
import com.fennotro.wallet.AddMoneyPG;
import com.fennotro.wallet.CollectPayRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The account Host.signInNew created for this test; rows added to the store carry its id.
     */
    Store.Account account;

    @Before
    public void boot() {
        Host.boot();
        account = Host.signInNew();
    }

    static HomeActivity openHome() {
        HomeActivity home = Host.start(HomeActivity.class);
        // Waiting for the grid's adapter, for up to 10 seconds, keeps tests from reading the
        // screen before the services are loaded.
        Host.idleUntil(() -> ((GridView) home.findViewById(R.id.gvServices)).getAdapter() != null, 10_000);
        return home;
    }

    /**
     * Destination fragments live in the NavHostFragment's child manager, whose primary navigation
     * fragment is the one on show.
     */
    static Fragment shownFragment(HomeActivity home) {
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the decor view, so views anywhere in the window, toolbar included, can be found.
     */
    static String text(HomeActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    @Test
    public void homeShowsTheCustomerAndTheTabsSwitchThroughTheGraph() {
        HomeActivity home = openHome();
        assertEquals("Asha Patil", HomeActivity.customerNameView.getText().toString());
        assertTrue(shownFragment(home) instanceof HomeFragment1);

        // Ecommerce and Profile are reached by tab clicks and Notifications through the nav
        // controller; each switch is awaited because the fragment change isn't committed at once.
        home.findViewById(R.id.navigation_ecommerce_new).performClick();
        Host.idleUntil(() -> shownFragment(home) instanceof EcommerceFragmentNew, 5000);
        home.findViewById(R.id.navigation_profile).performClick();
        Host.idleUntil(() -> shownFragment(home) instanceof ProfileFragment, 5000);
        NavHostFragment.findNavController(shownFragment(home)).navigate(R.id.navigation_notifications);
        Host.idleUntil(() -> shownFragment(home) instanceof NotificationsFragment, 5000);

        home.findViewById(R.id.navigation_home).performClick();
        Host.idleUntil(() -> shownFragment(home) instanceof HomeFragment1, 5000);
        // Back on the home tab must bring up a dialog with a Yes button instead of leaving.
        home.onBackPressed();
        assertNotNull(Host.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.yes)));
    }

    @Test
    public void homeTabShowsBalanceDashboardSummaryAndPhoto() throws Exception {
        // One success of 150.5 with commission 3 and one failure of 20 give success ₹ 150.5 (1),
        // failed ₹ 20 (1), pending ₹ 0 (0) and earnings ₹ 3: a total and a count per status, with
        // commission taken from the successful row.
        Host.server().store.table("recharges").add(new JSONObject().put("customer_id", account.id()).put("status", "1").put("recharge_amount", "150.5").put("commission", "3"));
        Host.server().store.table("recharges").add(new JSONObject().put("customer_id", account.id()).put("status", "2").put("recharge_amount", "20"));
        HomeActivity home = openHome();
        // Earnings and the photo bitmap are awaited separately, since the grid's adapter being set
        // does not mean they have arrived.
        Host.idleUntil(() -> text(home, R.id.tvEarning).length() > 0 && ((ImageView) home.findViewById(R.id.ivPhoto)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10_000);

        // The wallet balance is shown with two decimal places.
        assertEquals("1500.00", text(home, R.id.tvWalletBalance));
        assertEquals("Asha Patil", text(home, R.id.tvMemberName));
        assertEquals(account.get("mobile"), text(home, R.id.tvMobileNumber));
        assertEquals("₹ 150.5 (1)", text(home, R.id.tvSuccess));
        assertEquals("₹ 20 (1)", text(home, R.id.tvFailed));
        assertEquals("₹ 0 (0)", text(home, R.id.tvPending));
        assertEquals("₹ 3", text(home, R.id.tvEarning));
        // the seed account has every service but AEPS active
        assertEquals(9, ((GridView) home.findViewById(R.id.gvServices)).getAdapter().getCount());
    }

    @Test
    public void serviceTilesOpenTheirScreens() throws Exception {
        // Only services with status 1 become tiles: DTH and BroadBand stay, and GAS at 0 is
        // dropped, giving two.
        account.put("services", new org.json.JSONArray().put(new JSONObject().put("service", "DTH").put("status", "1")).put(new JSONObject().put("service", "BroadBand").put("status", "1")).put(new JSONObject().put("service", "GAS").put("status", "0")));
        HomeActivity home = openHome();
        GridView grid = home.findViewById(R.id.gvServices);
        assertEquals(2, grid.getAdapter().getCount());

        View dth = grid.getAdapter().getView(0, null, grid);
        assertEquals(home.getString(R.string.dth), text(dth, R.id.tvService));
        dth.performClick();
        assertEquals(DTHActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // BroadBand is active yet opens nothing; its tile only shows a coming soon toast.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(home.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMoneyShowsTheEnabledOptionsAndOpensEach() throws Exception {
        JSONObject options = Host.server().store.seed("account").getJSONObject("payment_options");
        // With UPI apps and ICICI turned off in the seed, their rows are hidden and the other
        // three options are shown.
        options.put("upi_apps", "0").put("icici_bank", "0");
        HomeActivity home = openHome();
        home.findViewById(R.id.fabBanking).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 10_000);
        // The seed object is put back once the first dialog has loaded, leaving it as the test
        // found it.
        options.put("upi_apps", "1").put("icici_bank", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] shown = {R.id.upi_layout, R.id.payment_gateway_layout, R.id.collect_pay_request_layout};
        for (int option : shown) {
            assertEquals(View.VISIBLE, dialog.findViewById(option).getVisibility());
        }
        assertEquals(View.GONE, dialog.findViewById(R.id.upi_apps_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.icici_layout).getVisibility());
        assertEquals("Cards and net banking", text(dialog.getWindow().getDecorView(), R.id.tvPaymentGatewayMsg));
        dialog.findViewById(R.id.payment_gateway_layout).performClick();
        assertEquals(AddMoneyPG.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.add_money_layout).performClick();
        // The wait needs a new dialog instance, so the first dialog can't satisfy it.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 10_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.collect_pay_request_layout).performClick();
        assertEquals(CollectPayRequest.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarOffersWhatsappSupportNotificationsAndShare() throws Exception {
        // Stored before home opens, so the badge reads 2 on load.
        storeUnread(2);
        HomeActivity home = openHome();
        TextView badge = home.findViewById(R.id.notification_badge);
        assertEquals("2", badge.getText().toString());

        shadowOf(home).clickMenuItem(R.id.miWhatsappSupport);
        // The WhatsApp intent starts after an asynchronous step and comes wrapped in a chooser,
        // whose EXTRA_INTENT holds the chat link.
        Host.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10_000);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent whatsapp = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919822001122", whatsapp.getData().toString());

        shadowOf(home).clickMenuItem(R.id.miShare);
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(home).clickMenuItem(R.id.action_notification);
        // Notifications is opened for a result; it lists both items and sets RESULT_OK, and
        // handing that result back to home hides the badge.
        Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
        NotificationsActivity notifications = Host.start(list);
        assertEquals(2, ((ListView) notifications.findViewById(R.id.lvNotifications)).getAdapter().getCount());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(notifications).getResultCode());
        shadowOf(home).receiveResult(list, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, badge.getVisibility());

        // recreated with the list open, home gets its result before the menu exists
        shadowOf(org.robolectric.Robolectric.buildActivity(HomeActivity.class).create().get()).callOnActivityResult(678, android.app.Activity.RESULT_OK, null);
    }

    /** Stores the given number of unread messages, as the push service does. */
    static void storeUnread(int unread) throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        org.json.JSONArray list = new org.json.JSONArray();
        for (int i = 0; i < unread; i++) {
            // Every entry is unread with its cashback not yet shown, and all share one date.
            list.put(new JSONObject().put("notif_title", "Offer " + i).put("notif_body", "Cashback " + i).put("notif_date", "01/02/2026 10:15:00 AM").put("is_read", false).put("image_url", "").put("is_cashback_shown", false));
        }
        // commit writes synchronously, so the list is stored before the test goes on to open home.
        context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).edit().putString("notif", list.toString()).commit();
    }
}
