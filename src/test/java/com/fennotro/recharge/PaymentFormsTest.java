/*
 * Robolectric tests of the prepaid, postpaid, landline and insurance payment forms, each a
 * PaymentForm, against the in-process server. Each test starts signed in through Screens.signIn in
 * boot. payAndRetry does the shared second half of every happy path: pay, typing the PIN only if
 * the PIN screen opens, dismiss the result dialog, check that the form is cleared and the balance
 * has changed, then open the recent transaction and press Retry. The form it returns is the
 * reopened one, so tests can check which fields retry fills back in. The last test checks each
 * form's validation and the low-balance refusal.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentFormsTest {
    /**
     * Filled in boot for each test; its balance and recorded recharges are read after paying.
     */
    Store.Account account;

    @Before
    public void boot() {
        Host.boot();
        account = Screens.signIn();
    }

    /**
     * Pays the filled form (typing the PIN when one is asked), closes the dialog, which clears
     * the form, then opens the new recent row's transaction and retries it: the form it reopens.
     */
    <T extends PaymentForm> T payAndRetry(T form, int numberField, String number, String balance) {
        form.findViewById(R.id.btnPay).performClick();
        // Host.follow returns the PIN screen only when one was started. Without a PIN set it gives
        // null and this step is skipped.
        EnterPIN pin = Host.follow(form);
        if (pin != null) {
            Screens.type(pin, R.id.txtPIN, "4321");
            pin.findViewById(R.id.btnSubmit).performClick();
            Screens.back(form, pin);
        }
        Screens.dialog(number).findViewById(R.id.btnOk).performClick();
        // Closing the dialog must have cleared the number field, and the balance must match the
        // expected value.
        assertEquals("", Screens.text(form, numberField));
        assertEquals(balance, account.get("balance"));
        Activity report = Screens.openRecent(form, number);
        Screens.row((ListView) report.findViewById(R.id.lvTransactions), number).performClick();
        Activity details = Host.follow(report);
        details.findViewById(R.id.btnRetry).performClick();
        // Retry reopens the payment form, returned as the same form type the caller passed in.
        return Host.follow(details);
    }

    @Test
    public void prepaidRechargeFromTheHomeTileIsPaidListedAndRetried() throws Exception {
        MobileActivity mobile = Screens.tile(R.string.prepaid);
        Screens.pick(mobile, R.id.txtOperator, "Jio");
        Screens.type(mobile, R.id.txtMobileNumber, "9812345678");
        Screens.type(mobile, R.id.txtAmount, "249");
        assertEquals("249", Screens.text(mobile, R.id.tvPayable));
        MobileActivity retried = payAndRetry(mobile, R.id.txtMobileNumber, "9812345678", "1251.00");
        assertEquals("1", Screens.recharge(account, 1).getString("service_type"));
        assertEquals("Prepaid-Mobile", retried.serviceType);
        assertEquals("9812345678", Screens.text(retried, R.id.txtMobileNumber));
        assertEquals("249", Screens.text(retried, R.id.txtAmount));
        assertEquals("Jio", Screens.text(retried, R.id.txtOperator));
    }

    @Test
    public void postpaidBillAsksForThePinAndIsRecordedAsPostpaid() throws Exception {
        Screens.pin("4321");
        MobileActivity mobile = Screens.tile(R.string.postpaid);
        Screens.pick(mobile, R.id.txtOperator, "Airtel Postpaid");
        Screens.type(mobile, R.id.txtMobileNumber, "9812345678");
        Screens.type(mobile, R.id.txtAmount, "500");
        assertEquals("Postpaid-Mobile", payAndRetry(mobile, R.id.txtMobileNumber, "9812345678", "1000.00").serviceType);
        assertEquals("2", Screens.recharge(account, 1).getString("service_type"));
        assertEquals("1", Screens.recharge(account, 1).getString("check_token"));
    }

    @Test
    public void landlineNumberShowsForAKnownStdCodeAndTheBillIsPaid() {
        Landline landline = Screens.tile(R.string.landline);
        Screens.pick(landline, R.id.txtOperator, "BSNL Landline");
        Screens.type(landline, R.id.txtStdCode, "099");
        assertEquals(View.GONE, landline.findViewById(R.id.landline_number_layout).getVisibility());
        Screens.type(landline, R.id.txtStdCode, "020");
        Screens.type(landline, R.id.txtLandlineNumber, "24567890");
        Screens.type(landline, R.id.txtStdCode, "022");
        assertEquals(View.VISIBLE, landline.findViewById(R.id.landline_number_layout).getVisibility());
        assertEquals("", Screens.text(landline, R.id.txtLandlineNumber));
        Screens.type(landline, R.id.txtLandlineNumber, "24567890");
        Screens.type(landline, R.id.txtAmount, "780");
        // Std code and number are joined with a hyphen in the dialog and report, as 022-24567890.
        // Retry splits them back into their two fields.
        Landline retried = payAndRetry(landline, R.id.txtLandlineNumber, "022-24567890", "720.00");
        assertEquals("022", Screens.text(retried, R.id.txtStdCode));
        assertEquals("24567890", Screens.text(retried, R.id.txtLandlineNumber));
    }

    @Test
    public void insurancePremiumTakesTheDateFromThePickerAndIsPaid() {
        Insurance insurance = Screens.tile(R.string.insurance);
        Screens.pick(insurance, R.id.txtOperator, "LIC");
        Screens.type(insurance, R.id.txtPolicyNumber, "501234567");
        Screens.type(insurance, R.id.txtName, "Meena Rao");
        Screens.type(insurance, R.id.txtMobileNumber, "9812345678");
        Screens.type(insurance, R.id.txtPremium, "1200");
        insurance.findViewById(R.id.txtDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 3, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> Screens.text(insurance, R.id.txtDate).equals("05-04-1990"), 10_000);
        Insurance retried = payAndRetry(insurance, R.id.txtPolicyNumber, "501234567", "300.00");
        assertEquals("1200", Screens.text(retried, R.id.txtPremium));
    }

    @Test
    public void eachFormSaysWhatIsMissingAndALowBalanceIsRefused() {
        MobileActivity mobile = Host.start(MobileActivity.class);
        mobile.findViewById(R.id.btnPay).performClick();
        Screens.toast(mobile.getString(R.string.please_select_operator));
        Screens.pick(mobile, R.id.txtOperator, "Airtel");
        Screens.type(mobile, R.id.txtMobileNumber, "12345");
        mobile.findViewById(R.id.btnPay).performClick();
        assertEquals(mobile.getString(R.string.please_enter_valid_mobile_number), Screens.error(mobile, R.id.txtMobileNumber));
        Screens.type(mobile, R.id.txtMobileNumber, "9812345678");
        Screens.type(mobile, R.id.txtAmount, "2000");
        mobile.findViewById(R.id.btnPay).performClick();
        Screens.toast(mobile.getString(R.string.your_balance_is_low));

        Landline landline = Host.start(Landline.class);
        Screens.pick(landline, R.id.txtOperator, "BSNL Landline");
        landline.findViewById(R.id.btnPay).performClick();
        assertEquals(landline.getString(R.string.recharge_please_enter_valid_std_code), Screens.error(landline, R.id.txtStdCode));

        Insurance insurance = Host.start(Insurance.class);
        Screens.pick(insurance, R.id.txtOperator, "LIC");
        Screens.type(insurance, R.id.txtPolicyNumber, "501234567");
        insurance.findViewById(R.id.btnPay).performClick();
        assertEquals(insurance.getString(R.string.recharge_please_enter_policy_holder_name), Screens.error(insurance, R.id.txtName));
    }
}
