/*
 * Drives the login screen against the test server behind Host: a correct sign-in stores encoded
 * credentials, sets AppUtils.token and opens home, while bad fields, a wrong password or location
 * turned off each leave no screen started. boot runs before each test, grants both location
 * permissions, turns location on and builds a resumed LoginActivity. fill then types the mobile,
 * password and terms choice and clicks Login, and the cases that need the server's reply wait with
 * Host.idleUntil.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.views.CustomBottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    ActivityController<LoginActivity> controller;
    LoginActivity login;

    @Before
    public void boot() {
        Host.boot();
        // Permissions and providers are set before the activity is built, so it starts with
        // location allowed and switched on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps(true);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    /**
     * Static and free of the activity, so it can run before setup; GPS and network are always
     * switched together.
     */
    static void gps(boolean on) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Each call overwrites all three fields and clicks Login, so one activity serves every case in
     * a test.
     */
    void fill(String mobile, String password, boolean terms) {
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(terms);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signInSavesTheLoginAndOpensHome() {
        Store.Account account = Host.server().store.byMobile("9876543210");
        fill("9876543210", "asha@123", true);
        // The reply comes back asynchronously, so the test polls for up to 10 seconds for a
        // started activity.
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10_000);

        SharedPreferences saved = login.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        // Credentials are kept encoded, so both are decoded before comparing.
        assertEquals("9876543210", AppUtils.decode(saved.getString("username", "")));
        assertEquals("asha@123", AppUtils.decode(saved.getString("password", "")));
        assertEquals(account.token, AppUtils.token);
        assertEquals(android.os.Build.MODEL, account.get("last_login_device"));

        HomeActivity home = Host.follow(login);
        assertNotNull(home.getSupportActionBar());
        assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));
        CustomBottomNavigationView bottom = home.findViewById(R.id.custom_nav_view);
        assertEquals(R.id.navigation_home, bottom.getSelectedItemId());

        // an account the server answers with auth 1 opens home on its notifications
        account.put("auth", "1");
        fill("9876543210", "asha@123", true);
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10_000);
        assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("IsNotification", false));
        LocationManager locationManager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        // Sign-in leaves exactly one location listener, and tearing the activity down must remove
        // it.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachInvalidFieldSaysWhatIsWrongAndNothingIsSent() {
        EditText mobile = login.findViewById(R.id.txtLoginID);
        EditText password = login.findViewById(R.id.txtPassword);

        // Five digits is too short to pass as a mobile number.
        fill("12345", "asha@123", true);
        assertEquals(login.getString(R.string.please_enter_valid_mobile_number), String.valueOf(mobile.getError()));

        fill("9876543210", "", true);
        assertEquals(login.getString(R.string.enter_password), String.valueOf(password.getError()));

        // Unchecked terms are reported by toast rather than a field error, and none of the three
        // cases starts a screen.
        fill("9876543210", "asha@123", false);
        assertEquals(login.getString(R.string.please_check_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndLocationOffAreRefused() {
        fill("9876543210", "not-the-password", true);
        Host.idleUntil(() -> login.getString(R.string.please_enter_valid_password).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertNull(shadowOf(login).getNextStartedActivity());

        gps(false);
        fill("9876543210", "asha@123", true);
        // The location refusal is read right after the click, with no wait for the server.
        assertEquals(login.getString(R.string.gps_not_enabled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
