/*
 * Tests AEPS settlement against the in-process server store. registered() seeds an account with an
 * AEPS balance and a settlement account, and menu() opens the home tab's settlement dialog. From
 * there each test takes the wallet option to the amount screen, or the bank option through the
 * beneficiary list and form. opened, settle and settled are used in that order on the amount
 * screen. The checks cover the stored balances, the aeps_settlements and aeps_ledger rows, the
 * wallet summary, and inputs that are refused without any change.
 */
package com.fennotro.money_transfer;

import static com.fennotro.money_transfer.MoneyTransferTest.account;
import static com.fennotro.money_transfer.MoneyTransferTest.home;
import static com.fennotro.money_transfer.MoneyTransferTest.next;
import static com.fennotro.money_transfer.MoneyTransferTest.tapBanking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.wallet.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.wallet.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AEPS settlement from the home tab's menu to the wallet or a bank account, and the AEPS wallet summary. */
@RunWith(RobolectricTestRunner.class)
public class AepsSettlementTest {

    @Before
    public void boot() {
        Host.boot();
    }

    /** A new account with AePS active, settlement registered and an AEPS balance of 1000. */
    static Store.Account registered() throws Exception {
        Store.Account account = account(true, "0", "1");
        // The AEPS balance is set after the account is created; the settlement account row is
        // linked to it by customer_id and the account's mobile.
        account.put("aeps_balance", "1000.00");
        Host.server().store.table("aeps_settlement_accounts").add(new JSONObject().put("customer_id", account.id())
                .put("mobile_number", account.get("mobile")).put("name", "Asha Patil"));
        return account;
    }

    /** The home tab's settlement menu. */
    static Dialog menu(HomeActivity home) {
        home.findViewById(R.id.aeps_settlement_layout).performClick();
        // Waits for a showing dialog that contains recharge_layout, which tells the settlement
        // menu apart from any other dialog.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout) != null, 10_000);
        return ShadowDialog.getLatestDialog();
    }

    /** The amount screen the given one opened, once the AEPS balance shows. */
    static <T extends SettlementTransfer> T opened(Activity from) {
        // The screen type comes from the caller's variable. The balance text fills in later, so
        // the method waits for it before returning.
        T screen = Host.follow(from);
        Host.idleUntil(() -> screen.balanceText.getText().length() > 0, 10_000);
        return screen;
    }

    /**
     * Does not wait. Callers either read a field error right away or call settled().
     */
    static void settle(SettlementTransfer screen, String amount) {
        screen.amountField.setText(amount);
        screen.transferButton.performClick();
    }

    static void settled(SettlementTransfer screen) {
        // Success means the screen finishes and the latest toast is the settled message.
        Host.idleUntil(screen::isFinishing, 10_000);
        assertEquals(screen.getString(R.string.aeps_settled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settlingToTheWalletMovesTheAmountAndHomeShowsTheNewBalance() throws Exception {
        Store.Account account = registered();
        // A controller drives home's lifecycle, so the test can stop and restart it around the
        // settlement.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Host.idleUntil(() -> ((TextView) home.findViewById(R.id.tvSuccess)).getText().length() > 0, 10_000);
        menu(home).findViewById(R.id.recharge_layout).performClick();
        SettlementTransfer transfer = opened(home);
        assertEquals("₹ 1000.00", transfer.balanceText.getText().toString());
        controller.pause().stop();

        settle(transfer, "400");
        settled(transfer);
        // 1000 - 400 leaves 600 in the AEPS balance.
        assertEquals("600.00", account.get("aeps_balance"));
        controller.restart().resume();
        // After restart the wallet must read 1900.00 with the 400 moved in.
        Host.idleUntil(() -> ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().toString().equals("1900.00"), 10_000);

        // a tap while the balance reply is on its way: each reply is read as its own
        account.put("balance", "1950.00");
        // The resume and the menu tap straight after it both ask for the balance; the wait only
        // passes if 1950.00 ends up shown.
        controller.pause().resume();
        menu(home);
        Host.idleUntil(() -> ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().toString().equals("1950.00"), 10_000);
    }

    @Test
    public void settlingToABankAccountAddedForItDebitsTheAepsBalance() throws Exception {
        Store.Account account = registered();
        HomeActivity home = home();
        menu(home).findViewById(R.id.bank_layout).performClick();
        AEPSBeneficiaries list = Host.follow(home);
        Host.idleUntil(() -> list.listView.getAdapter() != null, 10_000);
        // The beneficiary list starts empty.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvEmpty).getVisibility());

        list.addButton.performClick();
        // The intent is consumed here and reused at the receiveResult call below, so the add
        // result reaches the list.
        Intent adding = shadowOf(list).getNextStartedActivity();
        AEPSAddBeneficiary add = Host.start(adding);
        // The bank name field is hidden on this form.
        assertEquals(View.GONE, add.findViewById(R.id.tilBankName).getVisibility());
        add.accountHolderNameInput.setText("Asha Patil");
        add.accountNumberInput.setText("110022339876");
        // The code is typed in lower case, and the list shows it upper-cased as CNRB0001234.
        add.ifscInput.setText("cnrb0001234");
        add.addBankButton.performClick();
        Host.idleUntil(add::isFinishing, 10_000);
        shadowOf(list).receiveResult(adding, shadowOf(add).getResultCode(), null);
        Host.idleUntil(() -> list.listView.getChildCount() == 1, 10_000);
        assertEquals("Asha Patil\n110022339876 (CNRB0001234)", list.listView.getAdapter().getItem(0).toString());

        // The row's own view is passed to the item click.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        AEPSFundTransfer transfer = opened(list);
        assertEquals("Asha Patil\n110022339876 (CNRB0001234)", transfer.nameText.getText().toString());
        settle(transfer, "250");
        settled(transfer);
        // 1000 - 250 leaves 750, and the ledger row records the debit of 250 and the resulting
        // 750.
        assertEquals("750.00", account.get("aeps_balance"));
        assertTrue(Host.server().store.table("aeps_settlements").stream().anyMatch(entry -> entry.optString("customer_id").equals(account.id())
                && entry.optString("amount").equals("250.00")));
        assertTrue(Host.server().store.table("aeps_ledger").stream().anyMatch(entry -> entry.optString("customer_id").equals(account.id())
                && entry.optString("debit_amount").equals("250.00") && entry.optString("wallet_balance").equals("750.00")));
    }

    @Test
    public void theAepsTileShowsTheAepsBalanceWithTheSettlementAsADebit() throws Exception {
        registered();
        HomeActivity home = home();
        menu(home).findViewById(R.id.recharge_layout).performClick();
        SettlementTransfer transfer = opened(home);
        settle(transfer, "400");
        settled(transfer);

        tapBanking(home);
        MoneyTransferAEPS banking = Host.start(next(home));
        banking.aepsLayout.performClick();
        AEPSWalletSummary summary = Host.follow(banking);
        // The summary must show the AEPS balance of 600.00 and exactly one entry, the settlement.
        Host.idleUntil(() -> summary.balanceView.getText().toString().equals("600.00") && summary.summaryList.getChildCount() == 1, 10_000);
        // The settlement is listed as a debit, with a minus sign.
        assertTrue(Host.visibleText(summary.summaryList).contains("- ₹ 400.00"));
    }

    @Test
    public void anEmptyOrTooLargeAmountAndAnInvalidIfscAreRefused() throws Exception {
        Store.Account account = registered();
        HomeActivity home = home();
        menu(home).findViewById(R.id.recharge_layout).performClick();
        SettlementTransfer transfer = opened(home);
        settle(transfer, "");
        assertEquals(transfer.getString(R.string.please_enter_amount), String.valueOf(transfer.amountField.getError()));
        // 1000.01 is one paisa over the AEPS balance of 1000, so it is refused with the
        // low-balance error and nothing is taken.
        settle(transfer, "1000.01");
        assertEquals(transfer.getString(R.string.your_balance_is_low), String.valueOf(transfer.amountField.getError()));
        assertFalse(transfer.isFinishing());
        assertEquals("1000.00", account.get("aeps_balance"));

        menu(home).findViewById(R.id.bank_layout).performClick();
        AEPSBeneficiaries list = Host.follow(home);
        list.addButton.performClick();
        AEPSAddBeneficiary add = Host.follow(list);
        add.accountHolderNameInput.setText("Asha Patil");
        add.accountNumberInput.setText("110022339876");
        // "CNRB123" is refused, while the eleven-character "CNRB0001234" was accepted in the bank
        // test.
        add.ifscInput.setText("CNRB123");
        add.addBankButton.performClick();
        assertEquals(add.getString(R.string.add_bank_enter_valid_ifsc_code), String.valueOf(add.ifscInput.getError()));
        assertFalse(add.isFinishing());
    }
}
