/*
 * Covers the Banking tile on the home screen and where it leads for each service state, the paid
 * activation request, and the AEPS settlement menu on the home tab. It also holds the static
 * helpers the other money-transfer tests import. `account` shapes a fresh signed-in account's
 * statuses and service list. `home` waits until the dashboard data has arrived. `tapBanking` and
 * `next` turn a tap into the intent it launched. `assertSecureWithTitle` is the common check every
 * screen in these tests passes.
 */
package com.fennotro.money_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.RequestType;
import app.core.TransactionCodes;

/** The Banking tile, the activation request and AEPS settlement on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    @Before
    public void boot() {
        // Starts a fresh server for each test.
        Host.boot();
    }

    /** A new signed-in account offered "Money Transfer" and, as given, "AEPS", with DMT/AePS active as given. */
    static Store.Account account(boolean aepsOffered, String dmtActive, String aepsActive) throws Exception {
        // Statuses are stored as the strings "1" and "0", which is how the screens and server
        // compare them.
        Store.Account account = Host.signInNew();
        account.put("money_transfer_status", dmtActive);
        account.put("aeps_status", aepsActive);
        JSONArray services = account.data.optJSONArray("services");
        // Only entries whose service is "AEPS" are changed. The other offered services are left as
        // sign-in created them.
        for (int i = 0; i < services.length(); i++) {
            if (services.optJSONObject(i).optString("service").equals("AEPS")) {
                services.optJSONObject(i).put("status", aepsOffered ? "1" : "0");
            }
        }
        return account;
    }

    /** Home, once its dashboard and then its recharge summary have arrived. */
    static HomeActivity home() {
        HomeActivity home = Host.start(HomeActivity.class);
        // The success count is filled after the dashboard and recharge summary load, so once it
        // has text the service grid and statuses are ready.
        Host.idleUntil(() -> ((TextView) home.findViewById(R.id.tvSuccess)).getText().length() > 0, 10_000);
        return home;
    }

    static void tapBanking(HomeActivity home) {
        GridView grid = home.findViewById(R.id.gvServices);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built fresh from the adapter and clicked as built, so only a click
            // handler set on the tile view itself can react.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((TextView) tile.findViewById(R.id.tvService)).getText().toString().equals(home.getString(R.string.banking))) {
                tile.performClick();
                return;
            }
        }
        // Reached only when no tile carries the Banking label.
        fail("no Banking tile");
    }

    static Intent next(Activity from) {
        // Peeking does not consume the intent, so the wait cannot swallow it. The get below then
        // removes it, so the following call sees only later launches.
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10_000);
        return shadowOf(from).getNextStartedActivity();
    }

    static void assertSecureWithTitle(AppCompatActivity screen, int title) {
        // Screens must carry FLAG_SECURE, which keeps their contents out of screenshots and the
        // recents preview.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(screen.getString(title), String.valueOf(screen.getSupportActionBar().getTitle()));
    }

    @Test
    public void bankingTileAsksWhatMayBeRequestedUntilAServiceIsActive() throws Exception {
        account(false, "0", "0");
        HomeActivity home = home();
        tapBanking(home);
        Intent request = next(home);
        assertEquals(MoneyTransferRequest.class.getName(), request.getComponent().getClassName());
        // With DMT and AePS both inactive, the tile opens the activation request for DMT with an
        // unknown prior response.
        assertEquals(RequestType.DMT.intValue(), request.getIntExtra("RequestType", 0));
        assertEquals(TransactionCodes.UNKNOWN_STATUS.toString(), request.getStringExtra("Response"));

        // A second account with DMT active replaces the first. The same tile then opens the
        // Banking screen instead.
        account(false, "1", "0");
        HomeActivity active = home();
        tapBanking(active);
        assertEquals(MoneyTransferAEPS.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationRequestDebitsItsChargeAndThenOnlyTheInstructionsRemain() throws Exception {
        Store.Account account = account(true, "0", "0");
        HomeActivity home = home();
        tapBanking(home);
        MoneyTransferRequest request = Host.start(next(home));
        // With AEPS offered, the request covers DMT and AEPS together.
        assertEquals(request.getString(R.string.mt_request_for, request.getString(R.string.mt_dmt_and_aeps)), request.requestTypeText.getText().toString());
        assertSecureWithTitle(request, R.string.title_money_transfer_request);

        request.sendRequestButton.performClick();
        Host.idleUntil(() -> request.sendRequestButton.getVisibility() == View.GONE, 10_000);
        assertEquals(request.getString(R.string.mt_request_submitted), request.statusText.getText().toString());
        // The request costs 699.00 and leaves 801.00, so the new account started with 801.00 +
        // 699.00 = 1500.00.
        assertEquals("801.00", account.get("balance"));
        // The charge must also appear as a ledger debit carrying the balance after it.
        assertTrue(Host.server().store.table("ledger").stream().anyMatch(entry -> entry.optString("customer_id").equals(account.id())
                && entry.optString("debit_amount").equals("699.00") && entry.optString("wallet_balance").equals("801.00")));

        // Once a request has been submitted, the Banking tile leads only to the instructions
        // screen.
        tapBanking(home);
        MoneyTransferInstructions instructions = Host.start(next(home));
        assertSecureWithTitle(instructions, R.string.title_money_transfer_instructions);
    }

    @Test
    public void refusedRequestsSayWhyAndLeaveTheWalletAlone() throws Exception {
        Store.Account account = account(true, "0", "0");
        // 100 is below the 699.00 charge, so the server refuses the request and the button stays
        // for a retry.
        account.setBalance(100);
        HomeActivity home = home();
        tapBanking(home);
        MoneyTransferRequest request = Host.start(next(home));
        request.sendRequestButton.performClick();
        Host.idleUntil(() -> request.getString(R.string.low_wallet_balance).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(View.VISIBLE, request.sendRequestButton.getVisibility());
        assertEquals("100.00", account.get("balance"));

        account.setBalance(1000);
        // The balance is now enough, but AePS is already active on the server, so the request is
        // refused for that reason instead and no charge is taken.
        account.put("aeps_status", "1");
        request.sendRequestButton.performClick();
        Host.idleUntil(() -> request.getString(R.string.failed_to_submit_money_transfer_service_request).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(View.VISIBLE, request.sendRequestButton.getVisibility());
        assertEquals("1000.00", account.get("balance"));
    }

    @Test
    public void aepsSettlementRegistersOnceThenOffersRechargeAndBank() throws Exception {
        account(true, "0", "1");
        HomeActivity home = home();
        View settlement = home.findViewById(R.id.aeps_settlement_layout);
        settlement.performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister) != null, 10_000);
        // The first use offers registration. Registering leads to the beneficiary screen for
        // settlement accounts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister).performClick();
        Intent beneficiaries = next(home);
        assertEquals("Settlement account registered, add a bank account to settle to", ShadowToast.getTextOfLatestToast());
        assertSecureWithTitle(Host.start(beneficiaries), R.string.title_aeps_beneficiaries);

        settlement.performClick();
        // Once registered, the same tap shows the settlement menu instead of the register dialog.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout) != null, 10_000);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The DMT option is hidden because DMT is inactive on this account.
        assertEquals(View.GONE, menu.findViewById(R.id.dmt_layout).getVisibility());
        menu.findViewById(R.id.recharge_layout).performClick();
        assertFalse(menu.isShowing());
        Intent transfer = shadowOf(home).getNextStartedActivity();
        // Choosing recharge closes the menu and starts the settlement transfer with settlement
        // type 1.
        assertEquals(1, transfer.getIntExtra("SettlementType", 0));
        assertSecureWithTitle(Host.start(transfer), R.string.title_settlement_transfer);
    }

    @Test
    public void aepsSettlementNeedsAePSActiveHereAndOnTheServer() throws Exception {
        Store.Account account = account(true, "0", "0");
        HomeActivity home = home();
        home.findViewById(R.id.aeps_settlement_layout).performClick();
        // With AePS inactive on the loaded dashboard, the tap is refused on the device before any
        // request is made.
        assertEquals(home.getString(R.string.service_not_active), ShadowToast.getTextOfLatestToast());

        account.put("aeps_status", "1");
        HomeActivity active = home();
        // The screen has loaded AePS as active, but the server now says inactive. The register
        // request is then refused by the server and no screen opens.
        account.put("aeps_status", "0");
        active.findViewById(R.id.aeps_settlement_layout).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister) != null, 10_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister).performClick();
        Host.idleUntil(() -> "AEPS is not active on this account".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertNull(shadowOf(active).getNextStartedActivity());
    }
}
