/*
 * Robolectric tests that drive the profile area of the app against the in-process server behind
 * Host, then check both the screens and the account fields the server's Store keeps. Before each
 * test Host.boot runs; each test then signs in a fresh account and either reaches the profile tab
 * through profileTab or starts an editor activity directly. The public static helpers (profileTab,
 * next, opened, toast, pick, pickDate, clickDialogButton) can be called from other test classes.
 * Waits go through Host.idleUntil because loading is asynchronous and the app keeps shared static
 * state in HomeActivity and AppUtils (serviceStatusList, customerDetails, token) that outlives a
 * single activity.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.LoginActivity;
import com.fennotro.MainActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.views.CustomBottomNavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.ServiceStatus;

/**
 * Native graphics mode makes bitmap work such as decoding, scaling and compressing the picked
 * photos actually run, which the width and size checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Runs before every test, so each test starts only after Host.boot has run.
     */
    @Before
    public void boot() {
        Host.boot();
    }

    /** Home on the profile tab, once the account's dashboard and details are in. */
    public static HomeActivity profileTab(Store.Account account) {
        // Takes the static list by reference, so the wait below can tell a newly loaded list from
        // one an earlier activity or test left in the field.
        List<ServiceStatus> before = HomeActivity.serviceStatusList;
        HomeActivity home = Host.start(HomeActivity.class);
        // The wait needs three things: a new list instance, a non-empty list, and customer details
        // whose display id belongs to this account. That way stale data from an earlier sign-in
        // can't satisfy it.
        Host.idleUntil(() -> HomeActivity.serviceStatusList != before && !HomeActivity.serviceStatusList.isEmpty()
                && AppUtils.customerDetails.customerDisplayId.equals(account.get("customer_display_id")), 10_000);
        ((CustomBottomNavigationView) home.findViewById(R.id.custom_nav_view)).setSelectedItemId(R.id.navigation_profile);
        // The profile fragment's views exist only after the tab switch has been processed. Waiting
        // for tvCustomerName lets callers look up profile views straight away.
        Host.idleUntil(() -> home.findViewById(R.id.tvCustomerName) != null, 10_000);
        return home;
    }

    /** The activity the given one opens next. */
    public static <T extends Activity> T next(Activity from) {
        // peekNextStartedActivity does not consume the intent, so it stays queued for Host.follow
        // to take.
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10_000);
        return Host.follow(from);
    }

    /**
     * getNextStartedActivity consumes the queued intent, so a second call returns the following
     * started activity or null.
     */
    public static String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns false when no toast has been shown, since getTextOfLatestToast then gives null and
     * equals(null) is false.
     */
    public static boolean toast(Activity activity, int message) {
        return activity.getString(message).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the image view and picks a noisy picture of the given size. */
    public static void pick(Activity activity, View view, int size) throws Exception {
        view.performClick();
        // The result has to be delivered against this same intent, so the activity receives it
        // under the request it made.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding with the size makes the pixels the same on every run for a given size. Random
        // colours keep PNG compression from shrinking the file much, so the app's own resizing and
        // compression is really exercised.
        Random random = new Random(size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(image, "png", file);
        // The picture comes back as a file Uri in the result data, as a picker would return it.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero: updateDate(1991, 0, 5) means 5 January 1991, which the
        // profile shows as 05/01/1991.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this call returns the first time Host.idleUntil checks
        // it, after whatever idling it does first.
        Host.idleUntil(() -> true, 100);
    }

    public static void clickDialogButton(String text) {
        // Finds the button by its visible text in the latest dialog's view tree, so a dialog must
        // already be showing.
        Host.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void profileTabShowsTheCustomerAndReferOnlyWhenActive() {
        Store.Account account = Host.signInNew();
        HomeActivity home = profileTab(account);
        assertTrue(Host.visibleText(home.getWindow().getDecorView()).containsAll(
                Arrays.asList("Asha Patil", account.get("customer_display_id"), account.get("mobile"))));
        ImageView photo = home.findViewById(R.id.ivPhoto);
        // The photo loads asynchronously, so the test waits until the image view holds a bitmap.
        Host.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable, 10_000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.refer_and_earn_layout).getVisibility());

        Store.Account noReferral = Host.signInNew();
        // The flag is changed on the server's copy before profileTab loads this account, so the
        // app reads "0" on its first fetch.
        noReferral.put("refer_earn_status", "0");
        assertEquals(View.GONE, profileTab(noReferral).findViewById(R.id.refer_and_earn_layout).getVisibility());
    }

    @Test
    public void editProfileSendsTheFormAndCompressedImage() throws Exception {
        Store.Account account = Host.signInNew();
        HomeActivity home = profileTab(account);
        home.findViewById(R.id.fabEdit).performClick();
        Profile profile = next(home);
        assertEquals("Asha", profile.firstNameField.getText().toString());
        assertEquals("15/04/1990", profile.dobField.getText().toString());

        profile.villageField.setText("Aundh");
        profile.gstNumberField.setText("27ABCDE1234F1Z5");
        pickDate(profile.dobField, 1991, 0, 5);
        assertEquals("05/01/1991", profile.dobField.getText().toString());
        // The pick is made only after the existing photo has been loaded into photoView.
        Host.idleUntil(() -> profile.photoView.getDrawable() != null, 10_000);
        pick(profile, profile.photoView, 900);
        profile.saveButton.performClick();
        Host.idleUntil(profile::isFinishing, 10_000);

        assertTrue(toast(profile, R.string.profile_updated_successfully));
        assertEquals("Aundh", account.get("village"));
        // Pincode was never edited, so this checks that fields left unchanged are still sent back
        // with the form.
        assertEquals("411001", account.get("pincode"));
        assertEquals("27ABCDE1234F1Z5", account.get("gst_number"));
        // The field shows dd/MM/yyyy but the server stores yyyy-MM-dd: 05/01/1991 is saved as
        // 1991-01-05.
        assertEquals("1991-01-05", account.get("date_of_birth"));
        byte[] photo = Host.server().images.get(account.get("photo_file"));
        // The 900 pixel square pick reaches the server at no more than 100 * 1024 = 102400 bytes
        // and 600 pixels wide.
        assertTrue(photo.length <= 100 * 1024);
        assertEquals(600, ImageIO.read(new ByteArrayInputStream(photo)).getWidth());

        // The editor is reopened only after AppUtils.customerDetails shows the saved village. The
        // second editor must then show the saved village and date.
        Host.idleUntil(() -> "Aundh".equals(AppUtils.customerDetails.village), 10_000);
        home.findViewById(R.id.fabEdit).performClick();
        Profile again = next(home);
        assertEquals("Aundh 05/01/1991", again.villageField.getText() + " " + again.dobField.getText());
    }

    @Test
    public void refusedSavesSayWhyOrEndTheSession() {
        Store.Account account = Host.signInNew();
        Profile profile = Host.start(Profile.class);
        profile.lastNameField.setText("");
        profile.saveButton.performClick();
        Host.idleUntil(() -> toast(profile, R.string.profile_update_failed), 10_000);

        profile.lastNameField.setText("Patil");
        // Changing the server-side token makes the token the app holds stale.
        account.token = "signed-in-elsewhere";
        profile.saveButton.performClick();
        assertTrue(next(profile) instanceof EnterPIN);

        // Restoring the token leaves the inactive status as the only cause of the next refusal.
        // That refusal must finish the screen, open LoginActivity and clear AppUtils.token to "".
        account.token = AppUtils.token;
        account.put("status", "0");
        profile.saveButton.performClick();
        Host.idleUntil(profile::isFinishing, 10_000);
        assertTrue(toast(profile, R.string.your_account_has_been_deactivated));
        assertEquals(LoginActivity.class.getName(), opened(profile));
        assertEquals("", AppUtils.token);

        Host.signInNew();
        // Stored credentials with an empty mobile and a wrong password make the save end with
        // invalid_password and close the editor.
        AppUtils.saveLoginCredentials(RuntimeEnvironment.getApplication(), "", "not-the-password");
        Profile again = Host.start(Profile.class);
        again.saveButton.performClick();
        Host.idleUntil(again::isFinishing, 10_000);
        assertTrue(toast(again, R.string.invalid_password));
    }

    @Test
    public void secondEditorSavesAndShowsRefusedImages() throws Exception {
        Store.Account account = Host.signInNew();
        profileTab(account);
        ProfileNew editor = Host.start(ProfileNew.class);
        editor.businessNameInput.setText("Patil Traders");
        Host.idleUntil(() -> editor.photoImage.getDrawable() != null, 10_000);
        pick(editor, editor.photoImage, 900);
        editor.saveButton.performClick();
        Host.idleUntil(() -> String.join(" ", Host.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                .contains("{\"photo_file\":\"The image must be under 500 KB\"}"), 10_000);
        // The refused save left business_name at its earlier value, even though the field was
        // edited.
        assertEquals("Asha Mobile Shop", account.get("business_name"));
        clickDialogButton(editor.getString(R.string.ok));

        // After the dialog is dismissed with OK, a 200 pixel pick is accepted and stored at its
        // full 200 pixel width.
        pick(editor, editor.photoImage, 200);
        editor.saveButton.performClick();
        Host.idleUntil(editor::isFinishing, 10_000);
        assertEquals("Patil Traders", account.get("business_name"));
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(Host.server().images.get(account.get("photo_file")))).getWidth());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() {
        Store.Account account = Host.signInNew();
        String old = account.get("password");
        HomeActivity home = profileTab(account);
        home.findViewById(R.id.change_password_layout).performClick();
        ChangePassword change = next(home);
        change.newPasswordField.setText("sunrise-42");
        change.confirmPasswordField.setText("sunrise-42");
        change.setPasswordButton.performClick();
        Host.idleUntil(change::isFinishing, 10_000);

        MainActivity main = Host.start(MainActivity.class);
        // This sign-in uses whatever credentials the app has saved, so it passes only if the
        // change updated them.
        assertTrue(next(main) instanceof HomeActivity);

        AppUtils.saveLoginCredentials(RuntimeEnvironment.getApplication(), account.get("mobile"), old);
        MainActivity refused = Host.start(MainActivity.class);
        Host.idleUntil(() -> shadowOf(refused).peekNextStartedActivity() != null, 10_000);
        assertEquals(LoginActivity.class.getName(), opened(refused));
    }

    @Test
    public void pinTypedTwiceIsStoredAndThePinGateAsksForIt() {
        HomeActivity home = profileTab(Host.signInNew());
        home.findViewById(R.id.change_pin_layout).performClick();
        ChangePIN change = next(home);
        change.newPinField.setText("123");
        change.setPinButton.performClick();
        assertEquals(change.getString(R.string.profile_enter_4_digit_pin), String.valueOf(change.newPinField.getError()));
        change.newPinField.setText("2468");
        change.confirmPinField.setText("2469");
        change.setPinButton.performClick();
        assertEquals(change.getString(R.string.profile_pins_do_not_match), String.valueOf(change.confirmPinField.getError()));
        change.confirmPinField.setText("2468");
        change.setPinButton.performClick();
        assertTrue(change.isFinishing());
        SharedPreferences pin = change.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        // The PIN is stored encoded, and AppUtils.decode turns it back into the typed digits.
        // validate_pin is switched on with it.
        assertEquals("2468", AppUtils.decode(pin.getString("pin", "")));
        assertTrue(pin.getBoolean("validate_pin", false));

        // Started with isRecharge true, the PIN gate shows recharge_wrong_pin for a wrong PIN and
        // sets RESULT_OK for the stored one.
        EnterPIN gate = Host.start(new Intent(change, EnterPIN.class).putExtra("isRecharge", true));
        gate.pinInput.setText("1111");
        gate.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toast(gate, R.string.recharge_wrong_pin));
        gate.pinInput.setText("2468");
        gate.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    @Test
    public void referAndEarnSharesImageMessageAndShortLink() {
        HomeActivity home = profileTab(Host.signInNew());
        home.findViewById(R.id.refer_and_earn_layout).performClick();
        ReferAndEarn refer = next(home);
        Host.idleUntil(() -> refer.shareButton.isEnabled(), 10_000);

        // The failure is armed before the click, and the successful second press shows it applies
        // only to the next link request.
        FirebaseDynamicLinks.failNext("quota exceeded");
        refer.shareButton.performClick();
        Host.idleUntil(() -> toast(refer, R.string.failed_to_create_referral_link), 10_000);
        assertNull(shadowOf(refer).getNextStartedActivity());

        refer.shareButton.performClick();
        Host.idleUntil(() -> shadowOf(refer).peekNextStartedActivity() != null, 10_000);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT. That inner intent carries the
        // text and the image stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(refer.shareMessage + "\n\n" + ApiEndpoints.BASE_URL + "invite/"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider authority rather than as a plain file
        // Uri.
        assertEquals("com.fennotro.m2recharge.fileprovider", image.getAuthority());
    }

    @Test
    public void logoutAsksFirstAndRateOpensTheStore() {
        HomeActivity home = profileTab(Host.signInNew());
        home.findViewById(R.id.rate_app_layout).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getData().toString().endsWith("details?id=" + home.getPackageName()));

        home.findViewById(R.id.logout_layout).performClick();
        clickDialogButton(home.getString(R.string.no));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.logout_layout).performClick();
        clickDialogButton(home.getString(R.string.logout));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is tested as a bit within the flags, because other flags may be
        // set with it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
