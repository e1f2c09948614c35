/*
 * Robolectric tests of the DTH recharge screens against the in-process server: operator choice,
 * customer info, plans, promocodes, PIN entry and heavy refresh. Each test starts signed in
 * through Screens.signIn in boot. The helpers dth, proceed and promocode chain together: dth opens
 * the form with a preset operator and waits for the balance, proceed fills the number and amount
 * and returns the customer-info screen or null, and promocode applies a code from the picker.
 * Results are checked on the screens and in the server's recorded recharges and balance.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennotro.EnterPIN;
import com.fennotro.reports.TransactionReport;

import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.TransactionStatus;

@RunWith(RobolectricTestRunner.class)
public class DthTest {
    /**
     * Set in boot for each test; the server-side account whose balance, recharges and services are
     * read or changed.
     */
    Store.Account account;

    @Before
    public void boot() {
        Host.boot();
        account = Screens.signIn();
    }

    @Test
    public void dthRechargeFromTheHomeTileIsPaidListedAndOpensItsDetails() throws Exception {
        // Coming from the home tile, picking Tata Play fills operator id 21.
        DTHActivity dth = Screens.tile(R.string.dth);
        Host.idleUntil(() -> Screens.text(dth, R.id.tvWalletBalance).equals("1500.00"), 10_000);

        Screens.pick(dth, R.id.txtOperator, "Tata Play");
        assertEquals("21", Screens.text(dth, R.id.txtOperatorID));

        DTHCustomerInfo info = proceed(dth, "3012345678", "599");
        assertEquals("3012345678", Screens.text(info, R.id.tvCustomerNumber));

        // Applies DTH50, removes it, which brings back the apply link, then applies DTH10. Only
        // the last code is recorded, as promocode_id "2".
        promocode(info, "DTH50");
        info.findViewById(R.id.ivRemove).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvApplyPromocode).getVisibility());
        promocode(info, "DTH10");
        info.findViewById(R.id.btnPay).performClick();
        Screens.back(dth, info);
        JSONObject recharge = Screens.recharge(account, 1);
        assertEquals("2", recharge.getString("promocode_id"));
        // The balance falls by exactly the 599 entered, from 1500.00 to 901.00.
        assertEquals("901.00", account.get("balance"));

        // The result dialog is found by the rupee sign followed by " 599".
        Screens.dialog(dth.getString(R.string.rupee) + " 599").findViewById(R.id.btnOk).performClick();
        assertEquals("", Screens.text(dth, R.id.txtCustomerNumber));
        TransactionReport report = Screens.openRecent(dth, "3012345678");
        Screens.row((ListView) report.findViewById(R.id.lvTransactions), "Tata Play").performClick();
        // The row in the report opens the details screen, whose id is "TX" followed by the
        // recorded recharge_id.
        assertEquals("Tx. ID TX" + recharge.getString("recharge_id"), Screens.text(Host.follow(report), R.id.tvTransactionID));
    }

    /**
     * Opens the promocode picker from the info screen, clicks the row showing the code, returns,
     * and checks the chosen code is displayed.
     */
    static void promocode(DTHCustomerInfo info, String promocode) {
        info.findViewById(R.id.tvApplyPromocode).performClick();
        SelectPromocode promocodes = Host.follow(info);
        Screens.row((ListView) promocodes.findViewById(R.id.lvPromocodes), promocode).performClick();
        Screens.back(info, promocodes);
        assertEquals(promocode, Screens.text(info, R.id.tvPromocode));
    }

    /**
     * Empty id and name mean no operator is preset. The wait ends once any wallet balance text has
     * loaded.
     */
    static DTHActivity dth(String operatorId, String operator) {
        DTHActivity dth = Host.start(new Intent(RuntimeEnvironment.getApplication(), DTHActivity.class)
                .putExtra("OperatorID", operatorId).putExtra("OperatorName", operator));
        Host.idleUntil(() -> !Screens.text(dth, R.id.tvWalletBalance).isEmpty(), 10_000);
        return dth;
    }

    /**
     * Returns null when validation stops on the form, so callers can assert a refusal with
     * assertNull.
     */
    static DTHCustomerInfo proceed(DTHActivity dth, String number, String amount) {
        Screens.type(dth, R.id.txtCustomerNumber, number);
        Screens.type(dth, R.id.txtAmount, amount);
        dth.findViewById(R.id.btnProceed).performClick();
        return Host.follow(dth);
    }

    @Test
    public void eachMissingFieldSaysSoAndRefusedRechargesAreNotDebited() throws Exception {
        DTHActivity dth = dth("", "");
        dth.findViewById(R.id.btnProceed).performClick();
        assertEquals(dth.getString(R.string.please_enter_customer_number), Screens.error(dth, R.id.txtCustomerNumber));
        assertNull(proceed(dth, "3012345678", "299"));
        assertEquals(dth.getString(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());

        DTHActivity inactive = dth("22", "Dish TV");
        assertNull(proceed(inactive, "3012345678", "0"));
        assertEquals(dth.getString(R.string.please_enter_amount), Screens.error(inactive, R.id.txtAmount));
        // The Dish TV payment and the 5000 Tata Play payment both reach the server but are
        // recorded as FAILED, and the balance stays at 1500.00.
        proceed(inactive, "3012345678", "100").findViewById(R.id.btnPay).performClick();
        assertEquals(TransactionStatus.FAILED.toString(), Screens.recharge(account, 1).getString("status"));

        proceed(dth("21", "Tata Play"), "3012345678", "5000").findViewById(R.id.btnPay).performClick();
        assertEquals(TransactionStatus.FAILED.toString(), Screens.recharge(account, 2).getString("status"));
        assertEquals("1500.00", account.get("balance"));

        // Setting the third entry in the account's services to status "0" makes the DTH screen
        // show package_not_assigned when it opens.
        account.data.getJSONArray("services").getJSONObject(2).put("status", "0");
        dth("", "");
        Screens.toast(dth.getString(R.string.package_not_assigned_please_contact_admin));
    }

    @Test
    public void withAPinSetPayAsksForItAndOnlyTheRightPinPays() throws Exception {
        Screens.pin("4321");
        DTHActivity dth = dth("21", "Tata Play");
        DTHCustomerInfo info = proceed(dth, "3012345678", "150");
        info.findViewById(R.id.btnPay).performClick();
        EnterPIN pin = Host.follow(info);
        Screens.type(pin, R.id.txtPIN, "1111");
        pin.findViewById(R.id.btnSubmit).performClick();
        assertEquals(pin.getString(R.string.recharge_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());

        Screens.type(pin, R.id.txtPIN, "4321");
        pin.findViewById(R.id.btnSubmit).performClick();
        Screens.back(info, pin);
        Screens.back(dth, info);
        assertEquals("1", Screens.recharge(account, 1).getString("check_token"));

        // Started without extras, the PIN gate simply closes once the right PIN is entered.
        EnterPIN forced = Host.start(EnterPIN.class);
        Screens.type(forced, R.id.txtPIN, "4321");
        forced.findViewById(R.id.btnSubmit).performClick();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void customerInfoFillsThePlanPanelOrSaysWhyNot() {
        DTHActivity dth = dth("21", "Tata Play");
        Screens.type(dth, R.id.txtCustomerNumber, "3012345678");
        dth.findViewById(R.id.btnCustomerInfo).performClick();
        Host.idleUntil(() -> dth.findViewById(R.id.planDetailsView).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("Ravi Kulkarni", Screens.text(dth, R.id.tvCustomerName));

        Screens.type(dth, R.id.txtCustomerNumber, "3099999999");
        dth.findViewById(R.id.btnCustomerInfo).performClick();
        Host.idleUntil(() -> shadowOf(dth).peekNextStartedActivity() != null, 10_000);
        assertEquals(dth.getString(R.string.record_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(dth).getNextStartedActivity().getBooleanExtra("IsDetailsView", false));

        Screens.type(dth, R.id.txtCustomerNumber, "30123");
        dth.findViewById(R.id.btnCustomerInfo).performClick();
        Screens.toast(dth.getString(R.string.incorrect_customer_details));
    }

    @Test
    public void aPlanFillsTheAmountAndThePlanImageShows() {
        DTHActivity dth = dth("21", "Tata Play");
        dth.findViewById(R.id.btnPlans).performClick();
        DTHPlansActivity plans = Host.follow(dth);
        Screens.row((ListView) plans.findViewById(R.id.lvPlans), "Marathi Pack").performClick();
        Screens.back(dth, plans);
        assertEquals("199", Screens.text(dth, R.id.txtAmount));

        dth.findViewById(R.id.btnViewPlan).performClick();
        DTHPlanImage image = Host.follow(dth);
        Host.idleUntil(() -> ((ImageView) image.findViewById(R.id.imageView)).getDrawable() != null, 10_000);

        DTHPlansActivity none = Host.start(new Intent(dth, DTHPlansActivity.class).putExtra("OperatorID", "22"));
        Screens.toast("No plans found for this operator");
        assertEquals(0, ((ListView) none.findViewById(R.id.lvPlans)).getAdapter().getCount());
    }

    @Test
    public void heavyRefreshNeedsAnOperatorAndClosesOnlyWhenTheBoxWasFound() {
        HeavyRefresh refresh = Host.start(HeavyRefresh.class);
        refresh.findViewById(R.id.btnProceed).performClick();
        assertEquals(refresh.getString(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        Screens.row((GridView) refresh.findViewById(R.id.gvOperators), "Tata Play").performClick();

        Screens.type(refresh, R.id.txtCustomerNumber, "3000000000");
        refresh.findViewById(R.id.btnProceed).performClick();
        Screens.dialog("No customer with this number").findViewById(R.id.btnOk).performClick();
        assertFalse(refresh.isFinishing());

        Screens.type(refresh, R.id.txtCustomerNumber, "3012345678");
        refresh.findViewById(R.id.btnProceed).performClick();
        Screens.dialog("Ravi Kulkarni").findViewById(R.id.btnOk).performClick();
        assertTrue(refresh.isFinishing());
    }
}
