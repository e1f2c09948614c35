/*
 * Robolectric tests open the transaction details screen with a fixed TransactionItem2, passed as a
 * tapped report row would pass it. They then press the retry, support call, share and dispute
 * controls and check the intents started, the shown text and the status colour. open puts the item
 * and the report-view flag into the intent. Each test first boots the host and signs in a new
 * user.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.server.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.core.TransactionItem2;
import app.core.TransactionStatus;

@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsTest {

    @Before
    public void boot() {
        Host.boot();
        Host.signInNew();
    }

    /** What a report row hands over when tapped. */
    static TransactionHistoryDetails open(String status, boolean reportView) {
        // The asserts read these values back: "12" as OperatorID, "7" as CircleID, "RC100045" as
        // the transaction id, "JIO88231" as the operator reference, and "Prepaid-Mobile" with
        // "Maharashtra" as service type and circle.
        TransactionItem2 item = new TransactionItem2("12", "Jio", "9876500001", status, "249", "RC100045", "16/12/2026 10:05:00 AM",
                "JIO88231", "7", "Maharashtra", "Prepaid-Mobile", "Recharge done", "jio.png");
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), TransactionHistoryDetails.class)
                .putExtra("Transaction", item).putExtra("isReportView", reportView));
    }

    @Test
    public void detailsShowTheTransactionAndRetryOpensItsRechargeScreenFilledIn() {
        TransactionHistoryDetails details = open(TransactionStatus.SUCCESS.toString(), false);
        // A success status shows the success string in green.
        assertEquals(details.getString(R.string.success), details.statusView.getText().toString());
        assertEquals(ContextCompat.getColor(details, R.color.green), details.statusView.getCurrentTextColor());
        assertEquals("Tx. ID RC100045", details.transactionIdView.getText().toString());
        // Operator, number and amount must all appear among the visible texts of the screen.
        assertTrue(Host.visibleText(details.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Jio", "9876500001", "249")));

        details.retryButton.performClick();
        // Retry starts MobileActivity filled in with the item. The joined extras follow this
        // order: service type, number, operator, circle, amount, operator id and circle id.
        Intent retry = shadowOf(details).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("Prepaid-Mobile 9876500001 Jio Maharashtra 249 12 7", String.join(" ", retry.getStringExtra("ServiceType"),
                retry.getStringExtra("Number"), retry.getStringExtra("Operator"), retry.getStringExtra("Circle"), retry.getStringExtra("Amount"),
                retry.getStringExtra("OperatorID"), retry.getStringExtra("CircleID")));

        TransactionHistoryDetails report = open(TransactionStatus.FAILED.toString(), true);
        assertEquals(details.getString(R.string.failed), report.statusView.getText().toString());
        // In report view the retry button is hidden, even though the status is failed.
        assertEquals(View.GONE, report.retryButton.getVisibility());
    }

    @Test
    public void supportCallAsksForThePermissionThenDialsTheFirstSupportNumber() {
        TransactionHistoryDetails details = open(TransactionStatus.PENDING.toString(), false);
        details.supportCallLayout.performClick();
        // Tapping support call asks for CALL_PHONE first.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Drops any intent started by the tap, so the null check after the denial sees only what
        // the denial started.
        shadowOf(details).getNextStartedActivity();

        // A denial shows a toast and starts no call.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(details.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // The application is granted the permission as well, so a permission check by the screen
        // agrees with the granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call intent can start after the result returns, so the test waits for it.
        Host.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null, 10_000);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919822003344", call.getDataString());
    }

    @Test
    public void shareAndDisputeCarryTheTransaction() {
        TransactionHistoryDetails details = open(TransactionStatus.SUCCESS.toString(), false);
        details.shareLayout.performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside a chooser and is read back from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share text lines: number, operator, status, amount with the rupee sign, transaction id
        // and operator reference.
        assertEquals("Number: 9876500001\nJio\nStatus: Success\nAmount: ₹ 249\nTx. ID.: RC100045\nOp. Ref.: JIO88231",
                share.getStringExtra(Intent.EXTRA_TEXT));

        details.disputeLayout.performClick();
        Intent dispute = shadowOf(details).getNextStartedActivity();
        assertEquals(Dispute.class.getName(), dispute.getComponent().getClassName());
        assertEquals("RC100045", dispute.getStringExtra("TransactionID"));
        // Starting the dispute intent checks that it opens the screen titled for disputes.
        assertEquals(details.getString(R.string.title_dispute), Host.start(dispute).getTitle().toString());
    }
}
