/*
 * Tests what reaches the app from outside its screens: push messages as popups, tray notifications
 * and list entries, a recharge push refreshing the open recharge screen, an available update,
 * foreground reporting to the server, secure money-transfer windows, session restore from saved
 * state and the news list. push hands a messaging-event intent built from key and value pairs to a
 * newly created PushMessagingService. popup waits for the next dialog carrying an Ok button, so a
 * chain of pushes can be checked one popup at a time. Every test starts from Host.boot and an
 * account from Host.signInNew.
 */
package com.fennotro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.MainActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.NewsList;
import com.fennotro.StartActivity;
import com.fennotro.data.PushMessagingService;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.ui.NotificationsFragment;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.AppUtils;
import app.core.util.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class PushAndAppTest {
    Store.Account account;

    @Before
    public void boot() {
        Host.boot();
        account = Host.signInNew();
    }

    /**
     * Extras alternate key then value, so an even count is required; an odd count throws when the
     * loop reads past the end.
     */
    static void push(String... extras) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand passes the intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
    }

    static Dialog popup(Dialog previous) {
        // Checking against the previous popup stops an old dialog, which stays the latest until
        // the new one shows, from ending the wait; btnOk marks a push popup.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pushMessagesPopUpAndFillTheNotificationList() {
        HomeActivity home = HomeTest.openHome();
        push("title", "RECHARGE SUCCESS", "message", "DTH recharge of 299 is done");
        Dialog success = popup(null);
        TextView title = success.findViewById(R.id.tvTitle);
        assertEquals("RECHARGE SUCCESS", title.getText().toString());
        // A success title is green; the failure title below is dark red.
        assertEquals(home.getColor(R.color.green), title.getCurrentTextColor());
        success.findViewById(R.id.btnOk).performClick();
        assertFalse(success.isShowing());

        push("title", "RECHARGE FAILED", "message", "Operator down");
        Dialog failed = popup(success);
        assertEquals(home.getColor(android.R.color.holo_red_dark), ((TextView) failed.findViewById(R.id.tvTitle)).getCurrentTextColor());
        failed.findViewById(R.id.btnOk).performClick();

        // A payment push carries payee, UPI id and amount instead of a message, and the popup
        // shows the fixed money-added text.
        push("title", "PAYMENT ADDED", "payee_name", "Asha Patil", "upi_id", "asha@upi", "amount", "500");
        Dialog payment = popup(failed);
        assertEquals("asha@upi", ((TextView) payment.findViewById(R.id.tvUPIID)).getText().toString());
        assertEquals(home.getString(R.string.money_added_to_wallet_successfully), ((TextView) payment.findViewById(R.id.tvMessage)).getText().toString());
        payment.findViewById(R.id.btnOk).performClick();

        // a popup whose sound can't be loaded still closes on Ok
        ShadowMediaPlayer.addException(DataSource.toDataSource(home, Settings.System.DEFAULT_NOTIFICATION_URI), new IOException("no sound"));
        push("title", "RECHARGE FAILED", "message", "Operator down");
        Dialog silent = popup(payment);
        silent.findViewById(R.id.btnOk).performClick();
        assertFalse(silent.isShowing());

        // Four pushes were handled, so the count reads 4; after the notifications tab opens it
        // reads 0.
        home.loadNotificationCount();
        assertEquals("4", home.notificationCount);
        androidx.navigation.fragment.NavHostFragment.findNavController(HomeTest.shownFragment(home)).navigate(R.id.navigation_notifications);
        Host.idleUntil(() -> HomeTest.shownFragment(home) instanceof NotificationsFragment, 5000);
        ListView list = home.findViewById(R.id.lvNotifications);
        assertEquals(4, list.getAdapter().getCount());
        // The first entry carries a RECHARGE FAILED title, as the last push did.
        assertEquals("RECHARGE FAILED", ((app.core.util.NotificationItem) list.getAdapter().getItem(0)).title);
        assertEquals("0", home.notificationCount);
    }

    @Test
    public void aPushInTheTrayOpensTheNotificationListThroughTheStart() {
        // The push is also posted to the tray, with its title and text as sent.
        push("title", "CASHBACK", "message", "50 added to your wallet");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("CASHBACK 50 added to your wallet", shadowOf(posted).getContentTitle() + " " + shadowOf(posted).getContentText());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Starting MainActivity from the notification's saved intent replays a tap on it.
        MainActivity main = Host.start(shadowOf(posted.contentIntent).getSavedIntent());
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10_000);
        HomeActivity home = Host.follow(main);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request counts as a started activity, so it is taken off the queue before
        // the NotificationsActivity that the tray intent leads to.
        shadowOf(home).getNextStartedActivity(); // Android's permission dialog
        assertEquals(NotificationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once the permission is granted, a new home asks for nothing.
        assertNull(shadowOf(Host.<HomeActivity>start(HomeActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void anAvailableUpdateIsOfferedAndItsDownloadRestartsIntoIt() {
        AppUpdateManagerFactory.setUpdateAvailable(true);
        try {
            HomeActivity home = HomeTest.openHome();
            View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(Host.visibleText(offer).contains(home.getString(R.string.app_update_available)));
            Host.button(offer, home.getString(R.string.update_now)).performClick();
            // Update now opens the app's page in the store through its market link.
            assertEquals("market://details?id=com.fennotro.m2recharge", shadowOf(home).getNextStartedActivity().getDataString());

            // A finished download brings up a RESTART action, and clicking it must clear the
            // available flag.
            AppUpdateManagerFactory.finishDownload();
            Host.idleUntil(() -> Host.button(home.getWindow().getDecorView(), "RESTART") != null, 5000);
            Host.button(home.getWindow().getDecorView(), "RESTART").performClick();
            assertFalse(AppUpdateManagerFactory.isUpdateAvailable());
        } finally {
            // Reset in finally, so later tests see no update even when a check fails.
            AppUpdateManagerFactory.setUpdateAvailable(false);
        }
    }

    @Test
    public void aRechargePushRefreshesTheOpenRechargeScreen() throws Exception {
        DTHActivity dth = Host.start(DTHActivity.class);
        android.widget.LinearLayout recent = dth.findViewById(R.id.recent_recharge_layout);
        // Waiting for operators lets the first load finish, so the empty recent list is the loaded
        // state rather than an unloaded one.
        Host.idleUntil(() -> dth.operators.size() > 0, 10_000);
        assertEquals(0, recent.getChildCount());
        // The new row exists only in the store; the list changes only when the push makes the
        // screen reload.
        Host.server().store.table("recharges").add(new org.json.JSONObject().put("customer_id", account.id()).put("service_type", "4")
                .put("operator_id", "1").put("operator_name", "Tata Play").put("number", "1234567890").put("recharge_amount", "299")
                .put("recharge_date", "2026-12-01 10:00:00").put("status", "1").put("recharge_id", "R-push-1").put("icon", "dth/1.png"));

        push("title", "RECHARGE SUCCESS", "message", "DTH recharge of 299 is done");
        Host.idleUntil(() -> recent.getChildCount() == 1, 10_000);
        assertEquals("1234567890", ((TextView) recent.findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void applicationTellsTheServerWhenTheAppComesAndGoes() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.pause().stop();
        // The has check keeps a missing key, which optBoolean reads as false, from passing before
        // the app has reported going to the background.
        Host.idleUntil(() -> account.data.has("in_foreground") && !account.data.optBoolean("in_foreground"), 10_000);
        controller.start();
        Host.idleUntil(() -> account.data.optBoolean("in_foreground"), 10_000);
    }

    @Test
    public void moneyTransferScreensAreSecureAndTheSessionSurvivesRecreation() {
        DMTCharges charges = Host.start(DMTCharges.class);
        // The DMT screen sets FLAG_SECURE on its window, while StartActivity leaves it off.
        assertTrue((charges.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        StartActivity start = Host.start(StartActivity.class);
        assertEquals(0, start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Clearing the ids after saving means only the bundle can bring them back when the new
        // activity is created.
        AppUtils.customerId = "";
        AppUtils.token = "";
        Robolectric.buildActivity(StartActivity.class).create(saved);
        assertEquals(account.id(), AppUtils.customerId);
        assertEquals(account.token, AppUtils.token);
    }

    @Test
    public void newsListShowsEachItem() {
        ArrayList<NewsItem> news = new ArrayList<>();
        news.add(new NewsItem("<b>Diwali</b> cashback on DTH"));
        news.add(new NewsItem("New electricity boards added"));
        NewsList screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), NewsList.class).putExtra("NewsList", news));
        ListView list = screen.findViewById(R.id.lvNews);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tvNews);
        // The bold tags are rendered as formatting, so the plain text reads without them.
        assertEquals("Diwali cashback on DTH", first.getText().toString());
    }
}
