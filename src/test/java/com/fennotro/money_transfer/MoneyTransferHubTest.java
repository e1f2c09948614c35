/*
 * Covers the Banking screen and the money-transfer hub that opens from it: which tiles are shown
 * for which account, and where each tile leads. `hub` is the shared path from home to a hub whose
 * balance and member name have loaded, and `DmtTest` uses it as well. Accounts are shaped through
 * `MoneyTransferTest.account` and extra keys on `Store.Account` (the display id prefix and
 * `dmt_account` flags) before the home screen is started, because the screens read them from the
 * server as they load.
 */
package com.fennotro.money_transfer;

import static com.fennotro.money_transfer.MoneyTransferTest.account;
import static com.fennotro.money_transfer.MoneyTransferTest.assertSecureWithTitle;
import static com.fennotro.money_transfer.MoneyTransferTest.home;
import static com.fennotro.money_transfer.MoneyTransferTest.next;
import static com.fennotro.money_transfer.MoneyTransferTest.tapBanking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.members.MembersTest;
import com.fennotro.other_services.Dispute;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.TransactionItem;

/** The Banking screen and the MoneyTransfer hub with its eight tiles. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferHubTest {

    @Before
    public void boot() {
        // A fresh server per test, so the accounts created in one test do not leak into the next.
        Host.boot();
    }

    /** Home → Banking → money transfer, for an account with DMT active. */
    static MoneyTransfer hub() {
        HomeActivity home = home();
        tapBanking(home);
        MoneyTransferAEPS banking = Host.start(next(home));
        // Only accounts with AEPS hidden on the Banking screen can use this path. The tests that
        // offer AEPS walk to the hub themselves.
        assertEquals(View.GONE, banking.aepsLayout.getVisibility());
        banking.moneyTransferLayout.performClick();
        MoneyTransfer hub = Host.follow(banking);
        // Balance and member name come back separately, and both must be present before a test
        // reads the hub.
        Host.idleUntil(() -> hub.dmtBalanceText.getText().length() > 0 && hub.memberNameText.getText().length() > 0, 10_000);
        return hub;
    }

    /**
     * Reads the launched screen's class without starting it, so each tile can be checked in turn
     * from the same hub.
     */
    static String clickTarget(MoneyTransfer hub, int tile) {
        hub.findViewById(tile).performClick();
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void distributorSeesBalanceSliderAndEveryTileOpensItsScreen() throws Exception {
        Store.Account account = account(false, "1", "0");
        // The "DT" prefix on the display id marks the account as a distributor, which is what
        // makes the fund-transfer tile possible.
        account.put("customer_display_id", "DT" + account.id());
        account.put("dmt_wallet_balance", "250.5");
        // Gives the account one member, which becomes the single row of the fund-transfer list
        // below.
        MembersTest.member(account, "Ravi", "100.00");
        MoneyTransfer hub = hub();
        assertSecureWithTitle(hub, R.string.banking);
        // The stored 250.5 is shown with two decimals and the rupee sign.
        assertEquals("\u20b9 250.50", hub.dmtBalanceText.getText().toString());
        assertEquals("Asha Patil", hub.memberNameText.getText().toString());
        assertEquals(2, ((RecyclerView) hub.sliderCarousel.getChildAt(0)).getAdapter().getItemCount());
        // The fund-transfer tile only appears once the hub has learned that credit transfers are
        // enabled, so the test waits for both.
        Host.idleUntil(() -> hub.transferEnabledCredit && hub.dmtFundTransferLayout.getVisibility() == View.VISIBLE, 10_000);

        assertEquals(DMTTransactionHistory.class.getName(), clickTarget(hub, R.id.dmt_transaction_history));
        assertEquals(DMTWalletSummary.class.getName(), clickTarget(hub, R.id.dmt_wallet_summary));
        assertEquals(DMTMyEarning.class.getName(), clickTarget(hub, R.id.dmt_my_earning));
        assertEquals(DMTCharges.class.getName(), clickTarget(hub, R.id.dmt_charges));
        assertEquals(Dispute.class.getName(), clickTarget(hub, R.id.dmt_dispute));
        hub.findViewById(R.id.dmt_money_transfer).performClick();
        assertSecureWithTitle(Host.follow(hub), R.string.title_dmt_mobile_verification);
        hub.addMoneyLayout.performClick();
        Intent addMoney = shadowOf(hub).getNextStartedActivity();
        assertEquals(FundRequest.class.getName(), addMoney.getComponent().getClassName());
        assertTrue(addMoney.getBooleanExtra("isDMT", false));
        hub.dmtFundTransferLayout.performClick();
        Intent fundTransfer = shadowOf(hub).getNextStartedActivity();
        assertEquals(FundTransfer.class.getName(), fundTransfer.getComponent().getClassName());
        // The isDebit default is true, so reading false here proves the extra was sent as false,
        // not just left out.
        assertEquals("true false true", fundTransfer.getBooleanExtra("isCredit", false) + " "
                + fundTransfer.getBooleanExtra("isDebit", true) + " " + fundTransfer.getBooleanExtra("isDmtWallet", false));

        FundTransfer members = Host.start(fundTransfer);
        Host.idleUntil(() -> members.listView.getAdapter() != null && members.listView.getAdapter().getCount() == 1, 10_000);
        // No row view is passed. The list's item listener opens the transfer request with
        // startActivityForResult, which is read back just below.
        members.listView.performItemClick(null, 0, 0);
        FundTransferRequest request = Host.start(shadowOf(members).getNextStartedActivityForResult().intent);
        request.amountField.setText("200");
        request.transferButton.performClick();
        Host.idleUntil(request::isFinishing, 10_000);
        DMTWalletSummary dmtSummary = Host.start(DMTWalletSummary.class);
        Host.idleUntil(() -> dmtSummary.summaryList.getCount() == 1, 10_000);
        TransactionItem row = (TransactionItem) dmtSummary.summaryList.getAdapter().getItem(0);
        // 200 moves out of the DMT wallet: 250.50 − 200 = 50.50.
        assertEquals("200.00 0.00 50.50", row.debitAmount + " " + row.creditAmount + " " + row.balance);
        WalletSummary summary = Host.start(WalletSummary.class);
        Host.idleUntil(() -> summary.summaryList.getAdapter() != null, 10_000);
        // The main wallet's summary stays empty, so the transfer drew only on the DMT wallet.
        assertEquals(0, summary.summaryList.getAdapter().getCount());
    }

    @Test
    public void fundTransferTileOnlyForDistributorsWithAFlagAndAepsLeadsToItsWallet() throws Exception {
        account(false, "1", "0");
        MoneyTransfer retailer = hub();
        // No distributor prefix on the display id, so the fund-transfer tile stays hidden.
        assertEquals(View.GONE, retailer.dmtFundTransferLayout.getVisibility());
        // recreated after the process was gone, the hub reads the service list it saved
        Bundle saved = new Bundle();
        Robolectric.buildActivity(MoneyTransfer.class).setup().saveInstanceState(saved);
        // Clears the static service list that home fills in, so the visible activated layout below
        // can only come from the saved bundle.
        HomeActivity.serviceStatusList = new java.util.ArrayList<>();
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MoneyTransfer.class).setup(saved).get().activatedLayout.getVisibility());

        // AEPS is offered and active here, so the Banking screen shows the AEPS entry this part
        // taps.
        Store.Account account = account(true, "1", "1");
        account.put("customer_display_id", "MD" + account.id());
        // An "MD" display id with the credit flag off. The last wait proves the fund-transfer tile
        // still stays hidden.
        account.put("dmt_account", new JSONObject("{bbps:'1',utility:'1',air:'1',money:'1',credit:'0',debit:'0'}"));
        HomeActivity home = home();
        tapBanking(home);
        MoneyTransferAEPS banking = Host.start(next(home));
        banking.aepsLayout.performClick();
        assertSecureWithTitle(Host.follow(banking), R.string.title_aeps_wallet_summary);
        banking.moneyTransferLayout.performClick();
        MoneyTransfer hub = Host.follow(banking);
        Host.idleUntil(() -> hub.dmtFundTransferLayout.getVisibility() == View.GONE, 10_000);
    }

    @Test
    public void withDmtInactiveTheHubOnlySaysSo() throws Exception {
        account(true, "0", "1");
        home();
        MoneyTransfer hub = Host.start(MoneyTransfer.class);
        // DMT status "0" hides the whole activated layout and leaves only the message.
        assertEquals(View.GONE, hub.findViewById(R.id.activated_layout).getVisibility());
        assertEquals(hub.getString(R.string.money_transfer_not_activated, hub.getString(R.string.app_name)),
                ((android.widget.TextView) hub.findViewById(R.id.tvMessage)).getText().toString());
    }
}
