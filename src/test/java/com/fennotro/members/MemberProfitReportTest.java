/*
 * Robolectric test that seeds recharges for one downline member straight into the in-process
 * server store, then opens the profit report for each member from the reports tab. It checks three
 * things: successful recharges are listed with their profit, the total sums them, and a failed
 * recharge is left out. A member with no recharges must get the empty view. Host.boot runs before
 * each test, ahead of any use of the server or store.
 */
package com.fennotro.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fennotro.profile.ProfileTest.next;

import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.reports.MemberProfitReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.TransactionStatus;

@RunWith(RobolectricTestRunner.class)
public class MemberProfitReportTest {

    @Before
    public void boot() {
        Host.boot();
    }

    /**
     * Adds one recharge row for the member with a fixed date, and stores the status as its string
     * form. The write holds the store's monitor, the same lock that member() in MembersTest takes
     * around addAccount.
     */
    static void recharge(Store.Account member, String serviceId, String service, String operatorId, String amount, Integer status) throws Exception {
        synchronized (Host.server().store) {
            Host.server().store.table("recharges").add(new JSONObject().put("customer_id", member.id()).put("service_type", serviceId)
                    .put("service", service).put("operator_id", operatorId).put("recharge_amount", amount)
                    .put("recharge_date", "2026-07-22 10:15:00").put("status", status.toString()));
        }
    }

    @Test
    public void profitReportListsTheEarningOnEachSuccessfulRechargeWithTheTotal() throws Exception {
        Store.Account me = Host.signInNew();
        Store.Account ravi = MembersTest.member(me, "Ravi", "0.00");
        // A second member makes the member list two rows long, which rows(..., 2) waits for below;
        // this member has no recharges and serves the empty-report check.
        MembersTest.member(me, "Sunita", "0.00");
        // Jio on package 1: own 2% commission less the 1.5% given; MSEDCL: the member's flat 6 surcharge less the own 5.
        recharge(ravi, "1", "Prepaid-Mobile", "2", "200.00", TransactionStatus.SUCCESS);
        recharge(ravi, "6", "Electricity", "20", "500.00", TransactionStatus.SUCCESS);
        // A failed 300.00 recharge; the report must not show it, which the check on "₹ 300.00" at
        // the end confirms.
        recharge(ravi, "1", "Prepaid-Mobile", "2", "300.00", TransactionStatus.FAILED);
        // The expected total of 2.00 is 1.00 from the Jio recharge plus 1.00 from the MSEDCL one,
        // so this DTH recharge adds nothing to it and its 300.00 must not appear either.
        recharge(ravi, "4", "DTH", "21", "300.00", TransactionStatus.SUCCESS);

        HomeActivity home = MembersTest.tab(me, R.id.navigation_reports);
        // Menu entry 1 of the reports tab opens the member list used for the profit report.
        MembersTest.entry(home, 1);
        MemberTransactionHistory list = next(home);
        MembersTest.rows(list.memberListView, 2);
        MembersTest.row(list.memberListView, 0);
        MemberProfitReport report = next(list);
        // The report loads asynchronously, so the test waits up to ten seconds for the total line
        // before it reads the visible texts.
        Host.idleUntil(() -> Host.visibleText(report.reportList).contains("Total profit ₹ 2.00"), 10_000);
        List<String> shown = Host.visibleText(report.reportList);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Prepaid-Mobile", "2026-07-22 10:15:00", "Profit ₹ 1.00", "₹ 200.00",
                "Electricity", "₹ 500.00", "Total profit ₹ 2.00")));
        assertFalse(shown.contains("₹ 300.00"));

        // Row 1 is the second member; a separate report screen opens for it from the same list.
        MembersTest.row(list.memberListView, 1);
        MemberProfitReport none = next(list);
        // A non-null adapter marks the end of loading; only after that does the empty view's
        // visibility mean anything.
        Host.idleUntil(() -> none.reportList.getAdapter() != null, 10_000);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmpty).getVisibility());
    }
}
