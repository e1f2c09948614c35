/*
 * Robolectric tests for the wallet summary screen. boot seeds two ledger rows for the new account,
 * dated 10 and 2 days ago. The tests check the shown balance, the order and format of the rows, a
 * row tap, and that a search by picked dates reloads the list. rowsAfter waits for a new list
 * adapter, which is how the tests know a load has finished.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletSummaryTest {
    Store.Account account;

    @Before
    public void boot() throws Exception {
        Host.boot();
        account = Host.signInNew();
        List<JSONObject> ledger = Host.server().store.table("ledger");
        // The 10-day row is a credit of 500 with type "3" and the 2-day row a debit of 120.5 with
        // type "1"; the screen labels them fund request and recharge.
        ledger.add(entry(10, "10:00:00", "500", "0", "2000.00", "Fund request approved", "3"));
        ledger.add(entry(2, "15:30:00", "0", "120.5", "1879.50", "Prepaid recharge 9876500001", "1"));
    }

    JSONObject entry(int daysAgo, String time, String credit, String debit, String balance, String remark, String type) throws Exception {
        // Dates are relative to now, so the date searches pick the same rows on any day the test
        // runs.
        return new JSONObject().put("customer_id", account.id()).put("created_at", day(daysAgo, "yyyy-MM-dd") + " " + time)
                .put("credit_amount", credit).put("debit_amount", debit).put("wallet_balance", balance).put("remark", remark)
                .put("transaction_type", type);
    }

    static String day(int daysAgo, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    static void pickDate(View field, int daysAgo) {
        field.performClick();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar.MONTH, so the values pass straight
        // through.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picked date reach the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListAdapter rowsAfter(WalletSummary summary, ListAdapter before) {
        // Each load sets a new adapter, so waiting for one that is not the same object as before
        // skips the list already shown.
        Host.idleUntil(() -> summary.summaryList.getAdapter() != null && summary.summaryList.getAdapter() != before, 10_000);
        return summary.summaryList.getAdapter();
    }

    @Test
    public void summaryShowsTheBalanceAndTheLedgerNewestFirst() {
        WalletSummary summary = Host.start(WalletSummary.class);
        ListAdapter rows = rowsAfter(summary, null);
        // 1500.00 matches neither row's wallet_balance, so the shown balance is not read from the
        // ledger rows.
        Host.idleUntil(() -> summary.balanceView.getText().toString().equals("1500.00"), 10_000);
        assertEquals(2, rows.getCount());
        assertEquals(View.GONE, summary.shimmerLayout.getVisibility());

        List<String> shown = Host.visibleText(summary.summaryList);
        // Newest first: the 2-day recharge comes before the 10-day fund request. 15:30:00 shows as
        // 03:30:00 PM, 120.5 as "- ₹ 120.50", and the credit as "+ ₹ 500.00".
        assertEquals(java.util.Arrays.asList(summary.getString(R.string.recharge), day(2, "dd/MM/yyyy") + " 03:30:00 PM", "- ₹ 120.50", "₹ 1879.50",
                summary.getString(R.string.fund_request), day(10, "dd/MM/yyyy") + " 10:00:00 AM", "+ ₹ 500.00", "₹ 2000.00"), shown);

        summary.summaryList.performItemClick(summary.summaryList.getChildAt(0), 0, 0);
        // Tapping a row toasts its remark.
        assertEquals("Prepaid recharge 9876500001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchReloadsTheLedgerForThePickedDatesAndShowsTheEmptyView() {
        WalletSummary summary = Host.start(WalletSummary.class);
        ListAdapter rows = rowsAfter(summary, null);

        // The range from 12 days ago to 5 days ago holds only the 10-day row, so one row is
        // expected.
        pickDate(summary.fromDateField, 12);
        pickDate(summary.toDateField, 5);
        assertEquals(day(12, "dd/MM/yyyy"), summary.fromDateField.getText().toString());
        summary.searchButton.performClick();
        rows = rowsAfter(summary, rows);
        assertEquals(1, rows.getCount());
        assertEquals(View.VISIBLE, summary.summaryList.getVisibility());

        // The range from 5 days ago to 5 days ago holds neither row, so the list is empty and the
        // empty view shows.
        pickDate(summary.fromDateField, 5);
        summary.searchButton.performClick();
        rows = rowsAfter(summary, rows);
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, summary.emptyView.getVisibility());
    }
}
