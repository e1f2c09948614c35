/*
 * Robolectric tests walk the sign-up, password-reset and login-screen flows end to end against the
 * Host server. They check the order of field validation, the toasts shown and what lands in the
 * store. Navigation is chained: a click queues an activity start, and Host.follow launches it so
 * the test can keep driving the next screen. proceed does the same but first waits for the start
 * to be queued. verifyNumber is the shared mobile-plus-code step for both sign-up and reset, and
 * reads the code from the code screen's own intent. The back-button test briefly installs a
 * SecurityManager to catch the app's exit call.
 */
package com.fennotro.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennotro.CustomerEmailVerification;
import com.fennotro.CustomerMobileVerification;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.ForgotPassword;
import com.fennotro.LoginActivity;
import com.fennotro.MobileNumberVerified;
import com.fennotro.Registration;
import com.fennotro.VerifyMobile;
import com.fennotro.VerifyOTP;
import com.fennotro.WebViewActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.settings.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Added to a fixed base to give each sign-up in the same process its own mobile number,
     * starting with the base itself.
     */
    static int next = 0;

    @Before
    public void boot() {
        Host.boot();
    }

    /**
     * setText fires the field's text watchers as typing would, which the pincode lookup relies on.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs until the activity asks for another one, then starts that one. */
    static <T extends Activity> T proceed(Activity from) {
        // Peeks rather than takes, so the queued start is still there for Host.follow to launch.
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10_000);
        return Host.follow(from);
    }

    /**
     * Enters the number and ticks the terms box only where the screen has one, then sends. It
     * types back the code the code screen received in its "OTP" extra and returns the screen that
     * verification opens, typed by the caller's assignment.
     */
    static <T extends Activity> T verifyNumber(Activity numberScreen, String mobile) {
        type(numberScreen, R.id.txtMobileNumber, mobile);
        CheckBox terms = numberScreen.findViewById(R.id.cbTerms);
        if (terms != null) {
            terms.setChecked(true);
        }
        numberScreen.findViewById(R.id.btnSend).performClick();
        // Sending goes through the server, so proceed waits for the code screen to be requested.
        Activity otpScreen = proceed(numberScreen);
        type(otpScreen, R.id.txtOTP, otpScreen.getIntent().getStringExtra("OTP"));
        otpScreen.findViewById(R.id.btnVerify).performClick();
        return Host.follow(otpScreen);
    }

    @Test
    public void customerSignsUpFromTheLoginScreen() {
        String mobile = String.valueOf(8100000000L + next++);
        LoginActivity login = Host.start(LoginActivity.class);
        login.findViewById(R.id.tvRegister).performClick();
        CustomerMobileVerification number = Host.follow(login);

        MobileNumberVerified verified = verifyNumber(number, mobile);
        verified.findViewById(R.id.btnNext).performClick();
        CustomerEmailVerification email = Host.follow(verified);
        type(email, R.id.txtEmailID, "ravi@example.com");
        email.findViewById(R.id.btnNext).performClick();
        Registration form = Host.follow(email);
        // The verified number is carried through to the form, so it need not be typed again.
        assertEquals(mobile, ((TextView) form.findViewById(R.id.txtMobileNumber)).getText().toString());

        // The account type is set from the retailer string; the account stored at the end has
        // customer_type "5".
        type(form, R.id.txtAccount, form.getString(R.string.retailer));
        type(form, R.id.txtFirstName, "Ravi");
        type(form, R.id.txtLastName, "Kale");
        form.findViewById(R.id.txtBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 6 is July. The field shows 09/07/1991 as
        // day/month/year, and the store gets 1991-07-09.
        picker.updateDate(1991, 6, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so the date has been written back before the field is
        // read.
        Host.idleUntil(() -> !picker.isShowing(), 2000);
        assertEquals("09/07/1991", ((TextView) form.findViewById(R.id.txtBirthDate)).getText().toString());
        type(form, R.id.txtAddress, "4 Station Road");
        type(form, R.id.txtPincode, "411001");
        // Typing the pincode starts a lookup that fills state and taluka asynchronously; a
        // non-empty state field marks it done.
        Host.idleUntil(() -> ((TextView) form.findViewById(R.id.txtState)).getText().length() > 0, 10_000);
        assertEquals("HAVELI", ((TextView) form.findViewById(R.id.txtTaluka)).getText().toString());
        type(form, R.id.txtCity, "Kothrud");
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        // The form closes itself once registration succeeds, which is the signal to check the
        // toast and the store.
        Host.idleUntil(form::isFinishing, 10_000);

        assertEquals(form.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
        Store.Account account = Host.server().store.byMobile(mobile);
        // The first name is stored upper-cased.
        assertEquals("RAVI", account.get("first_name"));
        assertEquals("5", account.get("customer_type"));
        assertEquals("1991-07-09", account.get("date_of_birth"));
        assertEquals("ravi@example.com", account.get("email"));
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheCodeIsChecked() {
        // Starts from a new account so the reset targets an existing number. account.get is read
        // after the reset and sees the new password.
        Store.Account account = Host.signInNew();
        LoginActivity login = Host.start(LoginActivity.class);
        login.findViewById(R.id.tvForgotPassword).performClick();
        VerifyMobile number = Host.follow(login);
        // The same verification step as sign-up, but here it lands on ForgotPassword.
        ForgotPassword reset = verifyNumber(number, account.get("mobile"));

        type(reset, R.id.txtNewPassword, "new-secret-1");
        type(reset, R.id.txtConfirmPassword, "new-secret-1");
        reset.findViewById(R.id.btnSetPassword).performClick();
        Host.idleUntil(reset::isFinishing, 10_000);

        assertEquals(reset.getString(R.string.password_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("new-secret-1", account.get("password"));
    }

    @Test
    public void passwordsAndCodesAreCheckedBeforeAnythingIsSent() {
        // Starts the reset screen directly with only a number extra, skipping verification, to
        // test its checks in order.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ForgotPassword.class).putExtra("MobileNumber", "9000000009");
        ForgotPassword reset = Host.start(intent);
        TextView password = reset.findViewById(R.id.txtNewPassword);
        reset.findViewById(R.id.btnSetPassword).performClick();
        // An empty password is flagged on the field itself, before anything else is compared.
        assertEquals(reset.getString(R.string.please_enter_new_password), String.valueOf(password.getError()));
        type(reset, R.id.txtNewPassword, "abcdefgh");
        type(reset, R.id.txtConfirmPassword, "abcdefgX");
        reset.findViewById(R.id.btnSetPassword).performClick();
        // A mismatch between the two fields is reported by toast, not on a field.
        assertEquals(reset.getString(R.string.new_password_and_confirm_password_do_not_match), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.txtNewPassword, "abcdefg");
        type(reset, R.id.txtConfirmPassword, "abcdefg");
        reset.findViewById(R.id.btnSetPassword).performClick();
        // Seven characters fail the length rule while the eight-character pair below passes it, so
        // the minimum is eight.
        assertEquals(reset.getString(R.string.new_password_validation), String.valueOf(password.getError()));
        type(reset, R.id.txtNewPassword, "abcdefgh");
        type(reset, R.id.txtConfirmPassword, "abcdefgh");
        reset.findViewById(R.id.btnSetPassword).performClick();
        // Only this pair passes every local check and is sent. The server's reply for this number
        // yields the unable-to-set toast, which is waited for because it is asynchronous.
        Host.idleUntil(() -> reset.getString(R.string.unable_to_set_password).equals(ShadowToast.getTextOfLatestToast()), 10_000);

        // The code screen compares the typed code with its own "OTP" extra, so a different code is
        // refused at once, with no wait and no next screen.
        VerifyOTP otp = Host.start(new Intent(reset, VerifyOTP.class).putExtra("MobileNumber", "9000000009").putExtra("OTP", "123456"));
        type(otp, R.id.txtOTP, "654321");
        otp.findViewById(R.id.btnVerify).performClick();
        assertEquals(otp.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // This number is expected to be registered already, so sending it yields the
        // already-exists toast and no next screen.
        CustomerMobileVerification taken = Host.start(CustomerMobileVerification.class);
        type(taken, R.id.txtMobileNumber, "9876543210");
        ((CheckBox) taken.findViewById(R.id.cbTerms)).setChecked(true);
        taken.findViewById(R.id.btnSend).performClick();
        Host.idleUntil(() -> taken.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void registrationSaysWhichFieldIsMissingInTurn() {
        Registration form = Host.start(Registration.class);
        // Each row holds the field to fill next, the field whose error is checked (0 when the
        // message comes as a toast) and the expected message.
        int[][] steps = {
                {R.id.txtAccount, 0, R.string.please_select_account_type},
                {R.id.txtFirstName, R.id.txtFirstName, R.string.please_enter_first_name},
                {R.id.txtLastName, R.id.txtLastName, R.string.please_enter_last_name},
                {R.id.txtMobileNumber, R.id.txtMobileNumber, R.string.please_enter_mobile_number},
        };
        String[] values = {form.getString(R.string.customer), "Meera", "Joshi", "9123456780"};
        // Each pass clicks register, checks the message for the first empty field, then fills that
        // field. The next click then moves on: account, first name, last name, mobile.
        for (int i = 0; i < steps.length; i++) {
            form.findViewById(R.id.btnRegister).performClick();
            String expected = form.getString(steps[i][2]);
            if (steps[i][1] == 0) {
                assertEquals(expected, ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(expected, String.valueOf(((TextView) form.findViewById(steps[i][1])).getError()));
            }
            type(form, steps[i][0], values[i]);
        }
        // An email in the wrong form is caught once the required fields are filled.
        type(form, R.id.txtEmailID, "not-an-email");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(form.getString(R.string.please_enter_valid_email_id), String.valueOf(((TextView) form.findViewById(R.id.txtEmailID)).getError()));

        // A pincode the lookup does not know is reported by toast as soon as it is typed, without
        // pressing register.
        type(form, R.id.txtPincode, "999999");
        Host.idleUntil(() -> form.getString(R.string.invalid_pincode).equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    @Test
    public void termsFaqAndSupportOpenFromTheLoginScreen() {
        LoginActivity login = Host.start(LoginActivity.class);
        CheckBox terms = login.findViewById(R.id.cbTerms);
        Spannable text = (Spannable) terms.getText();
        // The terms link is a ClickableSpan inside the checkbox label; calling its onClick
        // directly has the same effect as tapping that part of the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        WebViewActivity page = Host.follow(login);
        assertEquals(login.getString(R.string.terms_and_conditions), page.getSupportActionBar().getTitle().toString());
        // The page loaded in the web view is the terms URL constant.
        assertEquals(AppConstants.TERMS_AND_CONDITIONS_URL, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        login.findViewById(R.id.faq_layout).performClick();
        assertEquals(login.getString(R.string.faq), Host.follow(login).getTitle().toString());
        login.findViewById(R.id.email_layout).performClick();
        // The email option's intent is taken here rather than launched, to check that it targets
        // Support and carries an email extra.
        Intent support = shadowOf(login).getNextStartedActivity();
        assertEquals(Support.class.getName(), support.getComponent().getClassName());
        assertTrue(support.hasExtra("email"));
        login.findViewById(R.id.contact_layout).performClick();
        // The contact option also opens Support.
        assertNotNull(Host.<Support>follow(login));
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        LoginActivity login = Host.start(LoginActivity.class);
        // Back shows a confirm dialog instead of leaving, and answering No starts nothing.
        login.onBackPressed();
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Host.button(dialog, login.getString(R.string.no)).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());

        login.onBackPressed();
        // Answering Yes calls System.exit, which would end the test JVM, so a SecurityManager
        // catches it for the length of the click.
        SecurityManager previous = System.getSecurityManager();
        // A one-slot array, because the anonymous class cannot assign a local; -1 means exit was
        // never called.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, including putting the previous manager back in
            // finally.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            Host.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.yes)).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        // Because checkExit throws, the home intent checked here must have been started before the
        // exit call.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
