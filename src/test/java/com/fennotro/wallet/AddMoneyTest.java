/*
 * Robolectric tests of the add-money menu and the UPI-based top-up screens, each run from a new
 * signed-in account against the Host server. The static helpers are shared with AddMoneyPGTest.
 * pay fills the common amount field and presses pay, and error reads a field's error text.
 * awaitMinimum waits until a screen shows the minimum message for 100 before any amount is tried.
 * opened clicks one menu option and takes, rather than launches, the resulting start. One test
 * swaps the account seed's payment options and puts the original back in finally.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {
    Store.Account account;

    @Before
    public void boot() {
        Host.boot();
        account = Host.signInNew();
    }

    static String opened(Activity from, View option) {
        option.performClick();
        // Taking the intent removes it from the queue, so each call sees only the start caused by
        // its own click.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static void pay(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText(amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
    }

    static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into "null" rather than throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    static void awaitMinimum(Activity screen) {
        String minimum = screen.getString(R.string.inst_1, "100");
        Host.idleUntil(() -> minimum.equals(((TextView) screen.findViewById(R.id.text1)).getText().toString()), 10_000);
    }

    @Test
    public void menuShowsTheEnabledOptionsWithTheirMessagesAndOpensEachScreen() {
        AddMoneyMenu menu = Host.start(AddMoneyMenu.class);
        // The UPI row turning visible marks the menu as loaded before its messages are read.
        Host.idleUntil(() -> menu.upiLayout.getVisibility() == View.VISIBLE, 10_000);
        // The four messages are joined with | so one comparison checks them all in order.
        assertEquals("Pay to our UPI ID|Pay with any UPI app|Cards and net banking|UPI intent", String.join("|", menu.upiMsgText.getText(),
                menu.upiAppMsgText.getText(), menu.paymentGatewayMsgText.getText(), menu.iciciMsgText.getText()));
        assertEquals(View.VISIBLE, menu.collectPayRequestLayout.getVisibility());

        assertEquals(FundRequest.class.getName(), opened(menu, menu.bankLayout));
        assertEquals(AddMoneyPG.class.getName(), opened(menu, menu.paymentGatewayLayout));
        assertEquals(AddMoneyICICI.class.getName(), opened(menu, menu.iciciLayout));
        assertEquals(CollectPayRequest.class.getName(), opened(menu, menu.collectPayRequestLayout));
        assertEquals(AddMoney.class.getName(), opened(menu, menu.upiLayout));
    }

    @Test
    public void menuHidesTheOptionsTheServerTurnsOff() throws Exception {
        JSONObject seed = Host.server().store.seed("account");
        JSONObject options = seed.getJSONObject("payment_options");
        // The copy comes from a round trip through toString, so the original object stays
        // untouched for the finally block. Three flags are set to "0" and one message key is
        // dropped.
        JSONObject off = new JSONObject(options.toString()).put("upi_apps", "0").put("pgw_status", "0").put("collect_pay", "0");
        off.remove("icici_bank_msg");
        seed.put("payment_options", off);
        try {
            AddMoneyMenu menu = Host.start(AddMoneyMenu.class);
            Host.idleUntil(() -> menu.upiLayout.getVisibility() == View.VISIBLE, 10_000);
            // Each flag at "0" hides its row, and the row tied to the removed message is hidden
            // too, while the UPI row still shows.
            for (View hidden : new View[]{menu.upiAppsLayout, menu.paymentGatewayLayout, menu.iciciLayout, menu.collectPayRequestLayout}) {
                assertEquals(View.GONE, hidden.getVisibility());
            }
        } finally {
            // The seed is shared by later tests, so the original options object is put back.
            seed.put("payment_options", options);
        }
    }

    @Test
    public void upiAppsOptionOffersTheServersLinkToAUpiAppAndClosesOnSuccess() {
        // Registers an activity that handles VIEW intents with the upi scheme so the screen finds
        // an app to offer. Implicit intents resolve only to activities whose filter has
        // CATEGORY_DEFAULT, hence the added category.
        ComponentName upiApp = new ComponentName("in.example.upi", "in.example.upi.PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(upiApp);
        packages.addIntentFilterForActivity(upiApp, filter);

        AddMoneyMenu menu = Host.start(AddMoneyMenu.class);
        Host.idleUntil(() -> menu.upiAppsLayout.getVisibility() == View.VISIBLE, 10_000);
        menu.upiAppsLayout.performClick();
        SelectUPIApp screen = Host.follow(menu);
        awaitMinimum(screen);
        // The 1500 card fills the amount field and colours its label with color_2.
        screen.card1500.performClick();
        assertEquals("1500", screen.amountInput.getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.color_2), screen.amount1500Text.getCurrentTextColor());

        pay(screen, "150");
        Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10_000);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(view.getDataString().startsWith("upi://pay?pa=m2recharge@icici"));
        assertTrue(view.getDataString().contains("&am=150&"));

        // A response with Status=FAILURE leaves the screen open; only the one with responseCode=00
        // and Status=SUCCESS closes it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=7&Status=FAILURE"));
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=8&responseCode=00&Status=SUCCESS"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void collectRequestIsSentToTheUpiIdAndTheCountdownClosesAfterFiveMinutes() {
        CollectPayRequest screen = Host.start(CollectPayRequest.class);
        awaitMinimum(screen);
        screen.upiIdInput.setText("asha@okaxis");
        pay(screen, "200");
        Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10_000);
        // Sending the request closes this screen and starts PaymentCountdown, which shows the
        // amount and the UPI id.
        assertTrue(screen.isFinishing());
        PaymentCountdown countdown = Host.follow(screen);
        assertTrue(Host.visibleText(countdown.getWindow().getDecorView()).containsAll(Arrays.asList("₹ 200", "asha@okaxis", "Google Pay")));
        // The newest collect request row holds the account, the UPI id and the amount.
        List<JSONObject> requests = Host.server().store.table("collect_requests");
        JSONObject sent = requests.get(requests.size() - 1);
        assertEquals(account.id() + " asha@okaxis 200", sent.optString("customer_id") + " " + sent.optString("upi") + " " + sent.optString("amount"));

        // The countdown lasts five minutes: at 299 seconds it is still open, and after 2 more, 301
        // in all, it has closed.
        ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
        assertFalse(countdown.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(countdown.isFinishing());
    }

    @Test
    public void amountsUnderTheMinimumAMissingUpiAppOrIdAndRefusedRequestsAreSaid() {
        AddMoneyICICI intent = Host.start(AddMoneyICICI.class);
        awaitMinimum(intent);
        pay(intent, "0");
        assertEquals(intent.getString(R.string.please_enter_amount), error(intent, R.id.txtUPIAmount));
        // Fractions below 100 are refused as well.
        pay(intent, "99.5");
        assertEquals(intent.getString(R.string.inst_1, "100"), error(intent, R.id.txtUPIAmount));
        // No UPI app is registered in this test, so a valid amount ends in the no-app toast and
        // nothing is started.
        pay(intent, "250");
        Host.idleUntil(() -> intent.getString(R.string.no_upi_app_found).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertNull(shadowOf(intent).getNextStartedActivity());

        CollectPayRequest collect = Host.start(CollectPayRequest.class);
        awaitMinimum(collect);
        // With no UPI id, even a valid amount stops at the UPI id error.
        pay(collect, "200");
        assertEquals(collect.getString(R.string.please_enter_upi_id), error(collect, R.id.txtUPIID));
        collect.upiIdInput.setText("asha@okaxis");
        pay(collect, "50");
        assertEquals(collect.getString(R.string.inst_1, "100"), error(collect, R.id.txtUPIAmount));
        collect.upiIdInput.setText("asha@nobank");
        // The server refuses a request to this id, which shows the failure toast and starts
        // nothing.
        pay(collect, "200");
        Host.idleUntil(() -> collect.getString(R.string.failed_to_send_collect_pay_request).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertNull(shadowOf(collect).getNextStartedActivity());
    }
}
