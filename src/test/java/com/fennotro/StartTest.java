/*
 * Tests the launch path from MainActivity: a new user reaches StartActivity's three welcome slides
 * and then Login, a saved login is signed in again and opens Home, and a login the server refuses
 * shows a toast and opens Login. Two gates stop that path: a remote-config switch that brings up a
 * system-down dialog, and a missing network, whose dialog's Retry checks again. boot prepares Host
 * before each test and reset clears the remote-config switch after each, so a switched-off app
 * does not carry into the next test.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void boot() {
        Host.boot();
    }

    @After
    public void reset() {
        FirebaseRemoteConfig.publish("turn_app_off", null);
    }

    /**
     * Stores credentials through AppUtils, so MainActivity finds them just as a past login would
     * have left them.
     */
    static void saveLogin(String mobile, String password) {
        AppUtils.saveLoginCredentials(RuntimeEnvironment.getApplication(), mobile, password);
    }

    @Test
    public void newUserLandsOnTheWelcomeSlidesAndSkipOrDoneOpenLogin() {
        MainActivity main = Host.start(MainActivity.class);
        // With no saved login MainActivity forwards to StartActivity; Host.follow gives the
        // activity it started.
        StartActivity start = Host.follow(main);
        assertNotNull(start);
        ViewPager pager = start.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        Button next = start.findViewById(R.id.btnNext);
        // Two clicks from slide 0 reach the last slide, index 2, where Next reads Done; a third
        // click opens Login and finishes the slides.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(start.getString(R.string.done), next.getText().toString());
        next.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A fresh StartActivity shows that Skip goes to Login straight from the first slide.
        StartActivity again = Host.start(StartActivity.class);
        again.findViewById(R.id.btnSkip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLoginSignsInAgainAndOpensHomeAfterSendingThePushToken() {
        Store.Account account = Host.server().store.byMobile("9876543210");
        // Blanking the stored push token lets the last check show that sign-in sent one.
        account.put("firebase_token", "");
        saveLogin("9876543210", "asha@123");

        MainActivity main = Host.start(MainActivity.class);
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10_000);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.id(), AppUtils.customerId);
        assertEquals(account.token, AppUtils.token);
        assertFalse(account.get("firebase_token").isEmpty());
    }

    @Test
    public void savedLoginThatTheServerRefusesShowsWhyAndOpensLogin() {
        refused("9876543210", "wrong-password", R.string.please_enter_valid_password);
        refused("9000000001", "anything", R.string.please_enter_valid_mobile_number);
        Store.Account inactive = Host.server().store.byMobile("9876543210");
        inactive.put("status", "0");
        // status is set back to 1 in finally, so the account is active again even when the check
        // fails.
        try {
            refused("9876543210", "asha@123", R.string.account_deactive);
        } finally {
            inactive.put("status", "1");
        }
    }

    /**
     * Each call saves new credentials over the last ones, starts its own MainActivity and waits
     * for Login to be started.
     */
    static void refused(String mobile, String password, int message) {
        saveLogin(mobile, password);
        MainActivity main = Host.start(MainActivity.class);
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10_000);
        assertTrue(ShadowToast.showedToast(main.getString(message)));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appTurnedOffShowsTheSystemDownDialogAndNothingElse() {
        FirebaseRemoteConfig.publish("turn_app_off", "true");
        MainActivity main = Host.start(MainActivity.class);
        // No started activity is expected here, so this wait is given a condition that already
        // holds.
        Host.idleUntil(() -> true, 100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.visibleText(dialog.getWindow().getDecorView()).contains(main.getString(R.string.system_down)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheDialogOffersRetryWhichChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be put back before Retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Host.start(MainActivity.class);

        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertTrue(Host.visibleText(offline.getWindow().getDecorView()).contains(main.getString(R.string.go_to_settings)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the network restored, Retry's new check closes the dialog and carries on to
        // StartActivity.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Host.button(offline.getWindow().getDecorView(), main.getString(R.string.retry)).performClick();
        assertFalse(offline.isShowing());
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
