/*
 * Robolectric tests for the member screens: sign-up through mobile, OTP, email and registration;
 * the member and recharge reports; editing a member; editing package commission rates; and fund
 * transfer. The static helpers are shared with other tests. member seeds a downline account, tab
 * and entry reach a home menu item, row and rows work on list adapters, and list and pickInDialog
 * find a list inside a dialog. child and back drive one start-for-result round trip: child only
 * peeks the started intent, and back later consumes it and hands the child's result to the parent.
 */
package com.fennotro.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fennotro.profile.ProfileTest.clickDialogButton;
import static com.fennotro.profile.ProfileTest.next;
import static com.fennotro.profile.ProfileTest.opened;
import static com.fennotro.profile.ProfileTest.pickDate;
import static com.fennotro.profile.ProfileTest.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.other_services.MemberRegistration;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.other_services.create_package.EditCommission;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.EditPackageDetails;
import com.fennotro.profile.ProfileTest;
import com.fennotro.reports.MemberProfitReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MemberTransactionHistoryDetails;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.views.CustomBottomNavigationView;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.google.firebase.auth.PhoneAuthProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {

    @Before
    public void boot() {
        Host.boot();
    }

    /**
     * Copies the upline's JSON data through its string form, so changing the copy leaves the
     * upline's data as it was. It then overrides the name, an empty mobile, the upline id, the
     * balance and package 1 before the store creates the account under its lock.
     */
    public static Store.Account member(Store.Account upline, String first, String balance) throws Exception {
        JSONObject data = new JSONObject(upline.data.toString()).put("first_name", first).put("last_name", "Kale").put("mobile", "")
                .put("upline_id", upline.id()).put("balance", balance).put("package_id", "1").put("package_name", "Retailer Standard");
        synchronized (Host.server().store) {
            return Host.server().store.addAccount(data);
        }
    }

    /**
     * Opens home on the profile tab for the account, switches the bottom navigation to the given
     * item, and waits until that tab's menu grid exists, so entry() can click into it.
     */
    static HomeActivity tab(Store.Account account, int tab) {
        HomeActivity home = ProfileTest.profileTab(account);
        ((CustomBottomNavigationView) home.findViewById(R.id.custom_nav_view)).setSelectedItemId(tab);
        Host.idleUntil(() -> home.findViewById(R.id.gvMenu) != null, 10_000);
        return home;
    }

    /**
     * Clicks the grid item at the position with a null view; the position doubles as the item id.
     */
    static void entry(Activity activity, int position) {
        ((AdapterView<?>) activity.findViewById(R.id.gvMenu)).performItemClick(null, position, position);
    }

    /**
     * Only peeks at the parent's next start-for-result intent and starts it through Host. The
     * intent stays queued, so back() can consume it and return the result later.
     */
    static <T extends Activity> T child(Activity from) {
        return Host.start(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /**
     * Consumes the parent's next start-for-result intent and delivers the child's result code and
     * data for it. Nested screens must be unwound innermost first, as the package test does.
     */
    static void back(Activity from, Activity child) {
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Builds the row view from the adapter and clicks it, so the click listener the adapter sets
     * on the row runs rather than the list's item-click listener.
     */
    static void row(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * Waits until the list has an adapter with exactly this many items; a count that passes
     * through the number on its way to another one can still satisfy it.
     */
    static void rows(ListView list, int count) {
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10_000);
    }

    /**
     * Item-clicks the position in the first list found in the latest dialog's window.
     */
    static void pickInDialog(int position) {
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, position, position);
    }

    /**
     * Depth-first search through the view tree, children in index order. The loop stops at the
     * first list found and the method returns null when there is none.
     */
    static ListView list(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = list(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** A valid retailer on package 2 with a looked-up pincode; no birth date. */
    static void fill(MemberRegistration form) {
        // The package picker is only usable once the packages have loaded.
        Host.idleUntil(() -> !form.packageItems.isEmpty(), 10_000);
        form.selectPackageField.performClick();
        // Index 1 is the package that the sign-up test later finds stored as "Retailer Plus".
        pickInDialog(1);
        form.accountTypeField.setText(form.getString(R.string.retailer));
        form.firstNameField.setText("MEENA");
        form.lastNameField.setText("KALE");
        form.addressField.setText("4 STATION ROAD");
        form.cityField.setText("KOTHRUD");
        form.pincodeField.setText("411001");
        // Entering the pincode starts a lookup, and the state field fills in only when it returns.
        Host.idleUntil(() -> form.stateField.getText().toString().equals("MAHARASHTRA"), 10_000);
    }

    @Test
    public void signUpRegistersAMemberWhoIsThenListed() {
        Store.Account me = Host.signInNew();
        HomeActivity home = tab(me, R.id.navigation_settings);
        entry(home, 0);
        MobileVerification mobile = next(home);
        // The number is made unique per signed-in account by adding its id, for example id "7"
        // gives 9100000007.
        String number = String.valueOf(9100000000L + Long.parseLong(me.id()));
        mobile.mobileField.setText(number);
        mobile.termsCheckBox.setChecked(true);
        mobile.sendButton.performClick();
        VerifyMobileOTP otp = next(mobile);
        // The last row of the server's otps table holds the code just sent to this number.
        List<JSONObject> sent = Host.server().store.table("otps");
        otp.otpField.setText(sent.get(sent.size() - 1).optString("otp"));
        otp.verifyButton.performClick();
        EmailVerification email = next(otp);
        email.emailField.setText("meena.kale@example.com");
        email.nextButton.performClick();
        MemberRegistration form = next(email);
        assertEquals(number, form.mobileNumberField.getText().toString());
        // The email arrives from the previous screen and is locked on the form.
        assertFalse(form.emailIdField.isEnabled());
        // An ordinary signed-in user gets two account types; the MD test below expects three.
        assertEquals(2, form.accountTypeField.getAdapter().getCount());

        fill(form);
        // The month argument counts from zero, so (1995, 2, 2) is stored as "1995-03-02".
        pickDate(form.birthDateField, 1995, 2, 2);
        form.registerButton.performClick();
        Host.idleUntil(form::isFinishing, 10_000);
        assertTrue(toast(form, R.string.registration_successful));

        Store.Account member = Host.server().store.byMobile(number);
        assertEquals(me.id(), member.get("upline_id"));
        assertEquals("1995-03-02", member.get("date_of_birth"));
        assertEquals("Retailer Plus", member.get("package_name"));
        // Opened directly, the member list shows exactly one row, the member just registered.
        MemberTransactionHistory list = Host.start(MemberTransactionHistory.class);
        rows(list.memberListView, 1);
    }

    @Test
    public void signUpRefusesWrongInputAndOffersDistributorsOnlyToMD() {
        Store.Account me = Host.signInNew();
        MobileVerification mobile = Host.start(MobileVerification.class);
        // The signed-in account's own mobile is already registered, so sending is refused with a
        // toast.
        mobile.mobileField.setText(me.get("mobile"));
        mobile.termsCheckBox.setChecked(true);
        mobile.sendButton.performClick();
        Host.idleUntil(() -> toast(mobile, R.string.mobile_number_already_exists), 10_000);

        // The screen is given the expected code "123456" as an extra, so typing "654321" must be
        // rejected.
        VerifyMobileOTP otp = Host.start(new Intent(mobile, VerifyMobileOTP.class).putExtra("MobileNumber", "9123456780").putExtra("OTP", "123456"));
        otp.otpField.setText("654321");
        otp.verifyButton.performClick();
        assertTrue(toast(otp, R.string.invalid_code));

        // A display id starting with "MD" is set before the form opens; the test then expects a
        // third account type, the distributor.
        AppUtils.customerDetails.customerDisplayId = "MD" + me.id();
        MemberRegistration form = Host.start(new Intent(mobile, MemberRegistration.class).putExtra("MobileNumber", me.get("mobile"))
                .putExtra("EmailID", "a@example.com"));
        assertEquals(3, form.accountTypeField.getAdapter().getCount());
        fill(form);
        // The birth date is typed in day/month/year form instead of being picked.
        form.birthDateField.setText("02/03/1995");
        // A GST number this short is rejected on the field itself, before any request.
        form.gstNumberField.setText("27ABCDE");
        form.registerButton.performClick();
        assertEquals(form.getString(R.string.please_enter_valid_gst_number), String.valueOf(form.gstNumberField.getError()));
        form.gstNumberField.setText("");
        // With the GST number cleared, the form passes its own checks, but registration with the
        // existing account's mobile fails and the screen stays open.
        form.registerButton.performClick();
        Host.idleUntil(() -> toast(form, R.string.registration_failed), 10_000);
        assertFalse(form.isFinishing());
    }

    @Test
    public void firebaseCodeCountsDownAndOnlyTheSentCodeGoesOn() {
        String number = "9123400001";
        VerifyFirebaseMobileOTP otp = Host.start(new Intent(RuntimeEnvironment.getApplication(), VerifyFirebaseMobileOTP.class).putExtra("MobileNumber", number));
        // The flow is ready only once a verification id has been set.
        Host.idleUntil(() -> otp.verificationId != null, 5_000);
        assertEquals(View.GONE, otp.resendLayout.getVisibility());
        // Moving the main looper 61 seconds ahead runs the countdown out, after which the resend
        // option shows.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, otp.resendLayout.getVisibility());

        String code = PhoneAuthProvider.lastCodeSentTo("+91" + number);
        // Chooses a wrong code that can never equal the sent one: "111111" when the sent code is
        // "000000", otherwise "000000".
        otp.otpField.setText(code.equals("000000") ? "111111" : "000000");
        otp.verifyButton.performClick();
        Host.idleUntil(() -> toast(otp, R.string.invalid_code), 5_000);
        otp.otpField.setText(code);
        otp.verifyButton.performClick();
        // Only the sent code moves on, and the number is handed to the email screen.
        assertEquals(number, ((EmailVerification) next(otp)).mobileNumber);
    }

    @Test
    public void reportsFindMembersAndTheirRechargesBetweenDates() throws Exception {
        Store.Account me = Host.signInNew();
        Store.Account ravi = member(me, "Ravi", "0.00");
        member(me, "Sunita", "0.00");
        // One recharge dated today and one in January 2024. The recharge id comes from the date's
        // hash, so the two ids differ.
        for (String day : new String[]{new SimpleDateFormat("yyyy-MM-dd 10:15:00").format(new Date()), "2024-01-10 09:00:00"}) {
            Host.server().store.table("recharges").add(new JSONObject().put("customer_id", ravi.id()).put("recharge_date", day)
                    .put("recharge_id", "R" + day.hashCode()).put("status", "1").put("recharge_amount", "199.00"));
        }
        HomeActivity home = tab(me, R.id.navigation_reports);
        entry(home, 0);
        MemberTransactionHistory list = next(home);
        // Two rows, one for each seeded member.
        rows(list.memberListView, 2);
        // The search filters the member list by name, and "rav" leaves only Ravi.
        list.searchView.setQuery("rav", false);
        rows(list.memberListView, 1);
        row(list.memberListView, 0);
        MemberTransactionHistoryDetails details = next(list);
        // The default date range finds only today's recharge.
        rows(details.reportList, 1);
        // Month 0 is January, so moving the start date to 2024-01-01 takes in the older recharge
        // too.
        pickDate(details.fromDateField, 2024, 0, 1);
        details.findViewById(R.id.btnSearch).performClick();
        rows(details.reportList, 2);
        row(details.reportList, 0);
        assertEquals(TransactionHistoryDetails.class.getName(), opened(details));

        entry(home, 1);
        MemberTransactionHistory profit = next(home);
        rows(profit.memberListView, 2);
        // From the profit list, row 1 is Sunita, and her surname comes from member().
        row(profit.memberListView, 1);
        MemberProfitReport report = next(profit);
        assertTrue(String.valueOf(report.getSupportActionBar().getSubtitle()).startsWith("Sunita Kale"));
    }

    @Test
    public void editMemberSavesTheFormPackageAndImage() throws Exception {
        Store.Account me = Host.signInNew();
        Store.Account ravi = member(me, "Ravi", "0.00");
        HomeActivity home = tab(me, R.id.navigation_reports);
        entry(home, 2);
        MemberTransactionHistory list = next(home);
        rows(list.memberListView, 1);
        row(list.memberListView, 0);
        EditMember edit = next(list);
        // The edit form is ready once both packages are loaded; the fields are read after that.
        Host.idleUntil(() -> edit.packageItems.size() == 2, 10_000);
        assertEquals("Ravi", edit.firstNameField.getText().toString());
        assertEquals("15/04/1990", edit.birthDateField.getText().toString());
        assertEquals("Retailer Standard", edit.selectPackageField.getText().toString());

        // An empty first name makes the save fail with a toast, and the screen stays open.
        edit.firstNameField.setText("");
        edit.saveButton.performClick();
        Host.idleUntil(() -> toast(edit, R.string.failed_to_update_member), 10_000);
        edit.firstNameField.setText("Ravi");
        edit.addressField.setText("7 Temple Lane");
        edit.selectPackageField.performClick();
        // Index 1 switches the package to "Retailer Plus", which is checked in the store
        // afterwards.
        pickInDialog(1);
        ProfileTest.pick(edit, edit.panImageView, 300);
        edit.saveButton.performClick();
        Host.idleUntil(edit::isFinishing, 10_000);
        assertTrue(toast(edit, R.string.member_updated_successfully));
        assertEquals("7 Temple Lane", ravi.get("address"));
        assertEquals("Retailer Plus", ravi.get("package_name"));
        // The saved pan_file name must point to an image the server received.
        assertNotNull(Host.server().images.get(ravi.get("pan_file")));
    }

    @Test
    public void packageRatesAreEditedWithinTheOwnRate() {
        HomeActivity home = tab(Host.signInNew(), R.id.navigation_settings);
        entry(home, 1);
        // Menu entry 1 first shows a list dialog of packages; the first one is opened for editing.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        EditPackage pkg = next(home);
        Host.idleUntil(() -> pkg.prepaidList.size() == 2, 10_000);

        // The prepaid section's button is found by its label in the window.
        Host.button(pkg.getWindow().getDecorView(), pkg.getString(R.string.prepaid)).performClick();
        EditPackageDetails prepaid = child(pkg);
        prepaid.detailsListView.performItemClick(null, 0, 0);
        EditCommission airtel = child(prepaid);
        // A given commission of 3.5 is refused with the commission message, while 2.75 is
        // accepted.
        airtel.givenCommissionInput.setText("3.5");
        airtel.okButton.performClick();
        assertEquals(airtel.getString(R.string.commission_message), String.valueOf(airtel.givenCommissionInput.getError()));
        airtel.givenCommissionInput.setText("2.75");
        airtel.okButton.performClick();
        // Results travel back up the chain: commission to prepaid details, then prepaid details to
        // the package, which marks the section as changed.
        back(prepaid, airtel);
        prepaid.onBackPressed();
        back(pkg, prepaid);
        assertEquals(View.VISIBLE, pkg.prepaidCheck.getVisibility());

        // Leaving with unsaved changes asks first, and answering "No" keeps the screen open.
        pkg.onBackPressed();
        assertFalse(pkg.isFinishing());
        clickDialogButton(pkg.getString(R.string.no));
        pkg.updateButton.performClick();
        // Confirming with "Yes" saves the package; the first package_details row then holds 2.75.
        clickDialogButton(pkg.getString(R.string.yes));
        Host.idleUntil(pkg::isFinishing, 10_000);
        assertTrue(toast(pkg, R.string.package_updated_successfully));
        assertEquals("2.75", Host.server().store.table("package_details").get(0).optString("commission_surcharge"));

        // The first electricity entry is a surcharge, and a given value of 4 is refused with the
        // surcharge message.
        EditCommission surcharge = Host.start(new Intent(pkg, EditCommission.class).putExtra("PackageDetails", pkg.electricityList.get(0)));
        surcharge.givenCommissionInput.setText("4");
        surcharge.okButton.performClick();
        assertEquals(surcharge.getString(R.string.surcharge_message), String.valueOf(surcharge.givenCommissionInput.getError()));
        assertFalse(surcharge.isFinishing());
    }

    @Test
    public void fundTransferMovesMoneyWithinTheBalances() throws Exception {
        Store.Account me = Host.signInNew();
        // Ravi starts with 100.00, so debiting 150 is stopped at the field.
        Store.Account ravi = member(me, "Ravi", "100.00");
        HomeActivity home = tab(me, R.id.navigation_settings);
        entry(home, 2);
        FundTransfer list = next(home);
        rows(list.listView, 1);
        list.listView.performItemClick(null, 0, 0);
        FundTransferRequest request = child(list);

        request.debitRadio.setChecked(true);
        request.amountField.setText("150");
        request.transferButton.performClick();
        assertEquals(request.getString(R.string.members_debit_above_balance), String.valueOf(request.amountField.getError()));
        request.creditRadio.setChecked(true);
        // A credit of 5000 is more than the upline's wallet holds.
        request.amountField.setText("5000");
        request.transferButton.performClick();
        Host.idleUntil(() -> toast(request, R.string.low_wallet_balance), 10_000);
        request.amountField.setText("400");
        request.transferButton.performClick();
        Host.idleUntil(request::isFinishing, 10_000);
        // A credit of 400 moves money one way: Ravi has 100 + 400 = 500, and the upline is left
        // with 1100, so it held 1500 before.
        assertEquals("1100.00", me.get("balance"));
        assertEquals("500.00", ravi.get("balance"));

        // Handing the result back makes the list reload and show Ravi's new balance.
        back(list, request);
        Host.idleUntil(() -> ((FundTransfer.Item) list.listView.getAdapter().getItem(0)).balance.equals("500.00"), 10_000);
    }
}
