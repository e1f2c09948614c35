/*
 * Robolectric tests of the electricity and gas bill screens against the in-process server. Each
 * test starts signed in through Screens.signIn, and the balance is read back from the Store
 * account. The happy paths start at a home tile: fill the form, fetch or confirm the bill, pay,
 * return, check the recorded recharge and balance, then dismiss the result dialog, which clears
 * the form, and open the recent entry as a TransactionReport. The remaining tests walk each
 * provider's validation rules in order and check the error, toast or dialog each one produces.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;
import com.fennotro.reports.TransactionReport;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Filled in boot for each test and read afterwards to see balance changes made by payments.
     */
    Store.Account account;

    @Before
    public void boot() {
        Host.boot();
        account = Screens.signIn();
    }

    /**
     * Returns whatever Host.follow finds right after the click. That is null when validation stops
     * the fetch, and also null when the bill screen only opens after an asynchronous lookup.
     */
    static ElectricityBill fetch(Electricity electricity, String number, String unit, String mobile) {
        Screens.type(electricity, R.id.txtConsumerNumber, number);
        Screens.type(electricity, R.id.txtBillingUnit, unit);
        Screens.type(electricity, R.id.txtCustomerMobileNumber, mobile);
        electricity.findViewById(R.id.btnProceed).performClick();
        return Host.follow(electricity);
    }

    @Test
    public void electricityBillFromTheHomeTileIsFetchedPaidAndListed() {
        Electricity electricity = Screens.tile(R.string.electricity);
        // The wallet balance arrives asynchronously. A new account starts at 1500.00.
        Host.idleUntil(() -> Screens.text(electricity, R.id.tvWalletBalance).equals("1500.00"), 10_000);
        Screens.pick(electricity, R.id.txtProvider, "Tata Power");
        // Picking Tata Power shows the billing unit field under its billing_unit label and loads
        // its two units from the server.
        assertEquals(View.VISIBLE, electricity.findViewById(R.id.lvBillingUnit).getVisibility());
        assertEquals(electricity.getString(R.string.billing_unit), Screens.text(electricity, R.id.tvBillingUnit));
        AutoCompleteTextView unit = electricity.findViewById(R.id.txtBillingUnit);
        Host.idleUntil(() -> unit.getAdapter().getCount() == 2, 10_000);

        // A valid fetch still gives null at first, because the bill screen is started only when
        // the lookup answers. The wait below then catches it.
        assertNull(fetch(electricity, "123456789012", "4510", "9812345678"));
        Host.idleUntil(() -> shadowOf(electricity).peekNextStartedActivity() != null, 10_000);
        ElectricityBill bill = Host.follow(electricity);
        assertEquals("Neha Joshi", Screens.text(bill, R.id.tvConsumerName));
        // A fetched bill's amount can't be edited.
        assertFalse(bill.findViewById(R.id.txtAmount).isEnabled());
        bill.findViewById(R.id.btnPay).performClick();
        Screens.back(electricity, bill);
        Screens.recharge(account, 1);
        // After paying, the balance drops from 1500.00 to 290.00.
        assertEquals("290.00", account.get("balance"));

        // The result dialog is found by the consumer number. Pressing OK resets the form, shown by
        // the empty provider.
        Screens.dialog("123456789012").findViewById(R.id.btnOk).performClick();
        assertEquals("", Screens.text(electricity, R.id.txtProvider));
        assertEquals(TransactionReport.class, Screens.openRecent(electricity, "123456789012").getClass());
    }

    @Test
    public void eachProviderRuleSaysWhatIsWrong() {
        Electricity electricity = Host.start(Electricity.class);
        assertNull(fetch(electricity, "112345678901", "", "9812345678"));
        assertEquals(electricity.getString(R.string.please_select_provider), ShadowToast.getTextOfLatestToast());

        Screens.pick(electricity, R.id.txtProvider, "Jaipur Vidyut");
        assertNull(fetch(electricity, "212345678901", "", "9812345678"));
        assertEquals(electricity.getString(R.string.please_enter_valid_12_digit_k_number), Screens.error(electricity, R.id.txtConsumerNumber));
        assertNull(fetch(electricity, "100000000000", "", "98123"));
        assertEquals(electricity.getString(R.string.please_enter_valid_mobile_number),
                Screens.error(electricity, R.id.txtCustomerMobileNumber));
        assertNull(fetch(electricity, "100000000000", "", "9812345678"));
        // A valid number the server has no bill for gets a dialog rather than a field error.
        Screens.dialog("No bill found for consumer number 100000000000");

        // The result is ignored here because this bill opens only after the lookup. Its amount is
        // editable, so paying without one gives please_enter_amount.
        fetch(electricity, "198765432109", "", "9812345678");
        Host.idleUntil(() -> shadowOf(electricity).peekNextStartedActivity() != null, 10_000);
        ElectricityBill open = Host.follow(electricity);
        assertTrue(open.findViewById(R.id.txtAmount).isEnabled());
        open.findViewById(R.id.btnPay).performClick();
        assertEquals(open.getString(R.string.please_enter_amount), ShadowToast.getTextOfLatestToast());

        Screens.pick(electricity, R.id.txtProvider, "Ajmer Vidyut");
        assertNull(fetch(electricity, "812345678901", "", "9812345678"));
        Screens.dialog("No bill found for consumer number 812345678901");

        Screens.pick(electricity, R.id.txtProvider, "Tata Power");
        // With Tata Power an empty billing unit is an error on that field.
        assertNull(fetch(electricity, "123456789012", "", "9812345678"));
        assertEquals(electricity.getString(R.string.please_enter_billing_unit),
                Screens.error(electricity, R.id.txtBillingUnit));

        Screens.pick(electricity, R.id.txtProvider, "Torrent Power");
        // Torrent Power relabels the same field as City, and leaving it empty gives a toast
        // instead of a field error.
        assertEquals(electricity.getString(R.string.city), Screens.text(electricity, R.id.tvBillingUnit));
        assertNull(fetch(electricity, "1234567890", "", "9812345678"));
        assertEquals(electricity.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast());

        Screens.pick(electricity, R.id.txtProvider, "Goa Electricity");
        assertNull(fetch(electricity, "123456", "", "9812345678"));
        // Goa Electricity ends in service_provider_down.
        Screens.toast(electricity.getString(R.string.service_provider_down));
    }

    @Test
    public void gasBillFromTheHomeTileIsConfirmedPaidAndListed() {
        Gas gas = Screens.tile(R.string.gas);
        Host.idleUntil(() -> Screens.text(gas, R.id.tvWalletBalance).equals("1500.00"), 10_000);
        Screens.pick(gas, R.id.txtOperator, "Mahanagar Gas");

        Screens.type(gas, R.id.txtCustomerID, "210000123456");
        Screens.type(gas, R.id.txtAmount, "400");
        gas.findViewById(R.id.btnProceed).performClick();
        GasBillConfirm confirm = Host.follow(gas);
        assertEquals("210000123456", Screens.text(confirm, R.id.tvCustomerID));
        confirm.findViewById(R.id.btnConfirm).performClick();
        Screens.back(gas, confirm);
        Screens.recharge(account, 1);
        assertEquals("1100.00", account.get("balance"));

        Screens.dialog("210000123456").findViewById(R.id.btnOk).performClick();
        assertEquals("", Screens.text(gas, R.id.txtCustomerID));
        assertEquals(TransactionReport.class, Screens.openRecent(gas, "210000123456").getClass());
    }

    @Test
    public void gasChecksOperatorNumberAndAmountAndTheConfirmScreenAsksForThePin() {
        Gas gas = Host.start(Gas.class);
        gas.findViewById(R.id.btnProceed).performClick();
        assertEquals(gas.getString(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        Screens.pick(gas, R.id.txtOperator, "Mahanagar Gas");
        gas.findViewById(R.id.btnProceed).performClick();
        assertEquals(gas.getString(R.string.please_enter_customer_id), Screens.error(gas, R.id.txtCustomerID));
        Screens.type(gas, R.id.txtCustomerID, "210000123456");
        gas.findViewById(R.id.btnProceed).performClick();
        assertEquals(gas.getString(R.string.please_enter_amount), Screens.error(gas, R.id.txtAmount));

        Screens.type(gas, R.id.txtAmount, "400");
        gas.findViewById(R.id.btnProceed).performClick();
        GasBillConfirm confirm = Host.follow(gas);
        confirm.findViewById(R.id.btnBack).performClick();
        assertTrue(confirm.isFinishing());

        // Once a PIN is set, confirming opens EnterPIN with ServiceType GAS, and the confirm
        // screen stays open until the PIN step ends.
        Screens.pin("4321");
        gas.findViewById(R.id.btnProceed).performClick();
        GasBillConfirm again = Host.follow(gas);
        again.findViewById(R.id.btnConfirm).performClick();
        EnterPIN pin = Host.follow(again);
        assertEquals("GAS", pin.getIntent().getStringExtra("ServiceType"));
        assertFalse(again.isFinishing());
    }
}
