/*
 * Drives the DMT side of the money-transfer hub end to end against the in-process server from
 * `Host`, seeding server rows directly and reading them back. Each test starts from `boot`, which
 * signs in a fresh account with DMT active and a 5000.00 DMT wallet, then reaches the hub through
 * `MoneyTransferHubTest.hub`. The static helpers chain screens: `tile` or `sender` opens a screen,
 * `after` waits for the next one the screen launches and starts it, and `transfer` and `send`
 * build on these. Tests that need an existing sender call `knownSender` before opening the hub, so
 * the server already holds the sender and the beneficiary when the screens ask for them.
 */
package com.fennotro.money_transfer;

import static com.fennotro.money_transfer.MoneyTransferTest.account;
import static com.fennotro.money_transfer.MoneyTransferTest.assertSecureWithTitle;
import static com.fennotro.money_transfer.MoneyTransferTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.Dispute;
import com.fennotro.server.Host;
import com.fennotro.server.MoneyTransferApi;
import com.fennotro.server.Store;
import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.fennotro.wallet.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;
import com.fennotro.wallet.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.TransactionItem;
import app.core.TransactionItem2;

/** The money-transfer hub's DMT jobs: send money, history, wallet summary, earning, charges, dispute. */
@RunWith(RobolectricTestRunner.class)
public class DmtTest {
    /**
     * Serves both as the sender's mobile and as the mobile stored on the seeded beneficiary, so
     * the beneficiary list for this number holds that one row.
     */
    static final String SENDER = "9811122233";

    /**
     * Replaced in every `boot`, so each test sees only the balance and rows it created itself.
     */
    Store.Account account;

    @Before
    public void boot() throws Exception {
        Host.boot();
        // Arguments mean AEPS not offered, DMT active and AePS inactive. `hub()` relies on the
        // hidden AEPS layout this gives.
        account = account(false, "1", "0");
        // Every balance the tests assert is worked out from this 5000.00, for example 5000.00 −
        // 1500 − 25 = 3475.00.
        account.put("dmt_wallet_balance", "5000.00");
    }

    /** Taps the hub's tile and starts the screen it opens. */
    static <T extends Activity> T tile(MoneyTransfer hub, int tile) {
        // The type parameter is unchecked, so if the screen that opens is not the type the caller
        // assigns, a ClassCastException surfaces at the caller's assignment.
        hub.findViewById(tile).performClick();
        return Host.follow(hub);
    }

    /** The screen the given one opens once its request is answered. */
    static <T extends Activity> T after(Activity screen) {
        // `next` waits up to ten seconds for the screen to launch something, so a screen that
        // never answers fails here rather than in a later assertion.
        return Host.start(next(screen));
    }

    /** The sender's number typed on the money transfer tile's first screen. */
    static <T extends Activity> T sender(MoneyTransfer hub, String mobile) {
        // The screen returned depends on the server's answer: a registration screen for an unknown
        // number, or a beneficiary list for a known one. The caller picks the type.
        DMTMobileVerification verification = tile(hub, R.id.dmt_money_transfer);
        verification.mobileField.setText(mobile);
        verification.sendButton.performClick();
        return after(verification);
    }

    /**
     * Builds the row view through the adapter and passes the position as both position and id.
     * This fires the list's item-click listener without the row having to be laid out on screen.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A verified sender of the account with one beneficiary, as sending money leaves them. */
    void knownSender() throws Exception {
        Store store = Host.server().store;
        // Both rows are added under the store's own lock, so anything else locking the store sees
        // either both rows or neither.
        synchronized (store) {
            store.table("dmt_senders").add(new JSONObject().put("customer_id", account.id()).put("mobile", SENDER).put("name", "Ravi Kumar").put("verified", "1"));
            // The beneficiary id is the account id prefixed with "T", which keeps it unique per
            // test account. The account number ends in 9012, which the screens mask as XXXX9012.
            store.table("dmt_beneficiaries").add(new JSONObject().put("beneficiary_id", "T" + account.id()).put("customer_id", account.id())
                    .put("mobile", SENDER).put("name", "Meena Devi").put("bank_name", "State Bank").put("account_number", "123456789012")
                    .put("ifsc_code", "SBIN0001234"));
        }
    }

    /** The known sender's transfer of the amount to the beneficiary, from the hub to its screen. */
    static DMTMoneyTransfer transfer(MoneyTransfer hub) {
        DMTBeneficiaries beneficiaries = sender(hub, SENDER);
        // A count other than exactly one means the seeded beneficiary is missing or duplicated.
        // Either way this wait times out instead of tapping the wrong row.
        Host.idleUntil(() -> beneficiaries.listView.getCount() == 1, 10_000);
        tapRow(beneficiaries.listView, 0);
        DMTMoneyTransfer transfer = Host.follow(beneficiaries);
        // The balance arrives in a separate response, so the transfer button is only used once
        // this text is filled.
        Host.idleUntil(() -> transfer.balanceText.getText().length() > 0, 10_000);
        return transfer;
    }

    /**
     * Each call walks the full path again from the hub (mobile, beneficiary, amount), so repeated
     * calls make separate transfers against the same wallet.
     */
    static DMTReceipt send(MoneyTransfer hub, String amount) {
        DMTMoneyTransfer transfer = transfer(hub);
        transfer.amountField.setText(amount);
        transfer.transferButton.performClick();
        return after(transfer);
    }

    @Test
    public void newSenderRegistersWithTheCodeAddsABeneficiaryAndSendsMoney() throws Exception {
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        DMTSenderRegistration registration = sender(hub, SENDER);
        assertSecureWithTitle(registration, R.string.title_dmt_sender_registration);
        registration.nameField.setText("Ravi Kumar");
        registration.registerButton.performClick();
        DMTVerificationCode code = after(registration);
        // Reads the code the fake server issued for this mobile, so the test never needs to know
        // how codes are generated.
        code.otpField.setText(MoneyTransferApi.dmtCodeSentTo(SENDER));
        code.verifyButton.performClick();
        DMTBeneficiaries beneficiaries = after(code);
        Host.idleUntil(() -> beneficiaries.listView.getAdapter() != null, 10_000);
        // A freshly registered sender has no beneficiaries, so the empty-state view must show once
        // the adapter is set.
        assertEquals(View.VISIBLE, beneficiaries.findViewById(R.id.tvEmpty).getVisibility());

        beneficiaries.findViewById(R.id.btnAddBeneficiary).performClick();
        DMTAddBeneficiary add = Host.follow(beneficiaries);
        assertSecureWithTitle(add, R.string.title_dmt_add_beneficiary);
        add.bankNameInput.setText("State Bank");
        add.accountHolderNameInput.setText("Meena Devi");
        add.accountNumberInput.setText("123456789012");
        // The IFSC is typed in lower case, and the add still goes through, so lower case is
        // accepted.
        add.ifscInput.setText("sbin0001234");
        add.addBankButton.performClick();
        Host.idleUntil(add::isFinishing, 10_000);
        // Pausing and resuming the beneficiary list is what makes it reload after the add screen
        // finishes. Without this the count would stay at zero.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(beneficiaries);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(beneficiaries);
        Host.idleUntil(() -> beneficiaries.listView.getCount() == 1, 10_000);
        // The row joins holder name and bank, then shows only the last four digits of
        // 123456789012.
        assertEquals("Meena Devi\nState Bank XXXX9012", beneficiaries.listView.getAdapter().getItem(0));

        tapRow(beneficiaries.listView, 0);
        DMTMoneyTransfer transfer = Host.follow(beneficiaries);
        Host.idleUntil(() -> transfer.balanceText.getText().toString().equals("₹ 5000.00"), 10_000);
        assertEquals("Meena Devi State Bank XXXX9012", transfer.nameText.getText() + " " + transfer.bankText.getText());
        transfer.amountField.setText("1500");
        transfer.transferButton.performClick();
        DMTReceipt receipt = after(transfer);
        assertSecureWithTitle(receipt, R.string.title_dmt_receipt);
        // 1500 falls in the slab from 1000.01 to 5000.00, so the charge is ₹ 25.00. The charge
        // line is read from the view named errorView.
        assertEquals("Meena Devi - State Bank XXXX9012 1500 Charge ₹ 25.00", String.join(" ", receipt.operatorView.getText(),
                receipt.numberView.getText(), receipt.amountView.getText(), receipt.errorView.getText()));
        assertEquals(receipt.getString(R.string.success), receipt.statusView.getText().toString());
        assertTrue(receipt.transactionIdView.getText().toString().matches("Tx\\. ID DMT\\d+"));
        // The wallet is debited for the amount plus the charge: 5000.00 − 1500 − 25.00 = 3475.00.
        assertEquals("3475.00", account.get("dmt_wallet_balance"));
    }

    @Test
    public void historyListsTransfersNewestFirstAndARowOpensItsDetailsWithDispute() throws Exception {
        knownSender();
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        send(hub, "100");
        // The second transfer's id is kept because newest-first ordering should put it at row 0,
        // which is the row opened below.
        String last = send(hub, "2000").transaction.transactionId;
        DMTTransactionHistory history = tile(hub, R.id.dmt_transaction_history);
        Host.idleUntil(() -> history.transactionList.getCount() == 2, 10_000);
        assertEquals("2000 100", ((TransactionItem2) history.transactionList.getAdapter().getItem(0)).amount + " "
                + ((TransactionItem2) history.transactionList.getAdapter().getItem(1)).amount);

        // The row view is clicked directly, so it is the row's own click handler, not the list's
        // item listener, that must open the details.
        history.transactionList.getAdapter().getView(0, null, history.transactionList).performClick();
        DMTTransactionHistoryDetails details = Host.follow(history);
        assertSecureWithTitle(details, R.string.title_dmt_transaction_history_details);
        assertEquals("Tx. ID " + last, details.transactionIdView.getText().toString());
        details.disputeLayout.performClick();
        Dispute dispute = Host.follow(details);
        // The dispute screen opened from the details comes with the transaction id already filled
        // in.
        assertEquals(last, dispute.transactionIdField.getText().toString());
    }

    @Test
    public void walletSummaryShowsTheTransferAsADebitOfTheDmtWallet() throws Exception {
        knownSender();
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        send(hub, "500");
        DMTWalletSummary summary = tile(hub, R.id.dmt_wallet_summary);
        assertSecureWithTitle(summary, R.string.title_dmt_wallet_summary);
        // Both conditions are awaited together because the list and the balance can arrive at
        // different times. 500 plus a ₹ 10.00 charge leaves 5000.00 − 510.00 = 4490.00.
        Host.idleUntil(() -> summary.summaryList.getCount() == 1 && summary.balanceView.getText().toString().equals("4490.00"), 10_000);
        TransactionItem row = (TransactionItem) summary.summaryList.getAdapter().getItem(0);
        // A DMT transfer appears only as a debit: amount plus charge, zero credit, and the balance
        // after it.
        assertEquals("510.00 0.00 4490.00", row.debitAmount + " " + row.creditAmount + " " + row.balance);
    }

    @Test
    public void myEarningListsEachTransfersEarningWithTheTotal() throws Exception {
        knownSender();
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        String first = send(hub, "500").transaction.transactionId;
        String second = send(hub, "1500").transaction.transactionId;
        DMTMyEarning earning = tile(hub, R.id.dmt_my_earning);
        Host.idleUntil(() -> earning.listView.getCount() == 2, 10_000);
        // Newest first: the 1500 transfer earned ₹ 10.00 and the 500 one ₹ 4.00. Their sum, ₹
        // 14.00, is the subtitle checked below.
        assertEquals(second + " of ₹ 1500.00: earned ₹ 10.00", earning.listView.getAdapter().getItem(0));
        assertEquals(first + " of ₹ 500.00: earned ₹ 4.00", earning.listView.getAdapter().getItem(1));
        assertEquals("Total earning ₹ 14.00", String.valueOf(earning.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void chargesListTheSlabsThatTransfersPay() throws Exception {
        DMTCharges charges = tile(MoneyTransferHubTest.hub(), R.id.dmt_charges);
        assertSecureWithTitle(charges, R.string.title_dmt_charges);
        // The server offers three charge slabs. Row 1, the middle one, is the slab that covers the
        // 1500 transfers in the other tests.
        Host.idleUntil(() -> charges.listView.getCount() == 3, 10_000);
        assertEquals("₹ 1000.01 to ₹ 5000.00: charge ₹ 25.00", charges.listView.getAdapter().getItem(1));
    }

    @Test
    public void disputeFromTheHubIsStoredAgainstTheTypedTransaction() throws Exception {
        knownSender();
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        String id = send(hub, "100").transaction.transactionId;
        Dispute dispute = tile(hub, R.id.dmt_dispute);
        dispute.transactionIdField.setText(id);
        dispute.reasonField.setText("Beneficiary did not receive it");
        dispute.submitButton.performClick();
        Host.idleUntil(dispute::isFinishing, 10_000);
        // The toast echoes the typed id. The store check below shows the dispute was saved with
        // the account, id and reason.
        assertEquals("Dispute raised for transaction " + id, ShadowToast.getTextOfLatestToast());
        assertTrue(Host.server().store.table("disputes").stream().anyMatch(row -> row.optString("customer_id").equals(account.id())
                && row.optString("txn_id").equals(id) && row.optString("reason").equals("Beneficiary did not receive it")));
    }

    @Test
    public void invalidMobileWrongCodeAndInvalidIfscAreRefused() throws Exception {
        knownSender();
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        DMTMobileVerification verification = tile(hub, R.id.dmt_money_transfer);
        // A ten-digit number starting with 5 is refused on the device, while the 9-prefixed
        // numbers used elsewhere pass. No request or screen follows.
        verification.mobileField.setText("5811122233");
        verification.sendButton.performClick();
        assertEquals(verification.getString(R.string.please_enter_valid_mobile_number), String.valueOf(verification.mobileField.getError()));
        assertNull(shadowOf(verification).getNextStartedActivity());

        DMTSenderRegistration registration = sender(hub, "9822233344");
        registration.nameField.setText("Anil Rao");
        registration.registerButton.performClick();
        DMTVerificationCode code = after(registration);
        // Prefixing "1" to the real code guarantees a mismatch. The refusal is shown as a toast
        // and the verification screen stays open.
        code.otpField.setText("1" + MoneyTransferApi.dmtCodeSentTo("9822233344"));
        code.verifyButton.performClick();
        Host.idleUntil(() -> code.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertNull(shadowOf(code).getNextStartedActivity());

        // The seeded sender goes straight to the beneficiary list, so the IFSC check can be
        // reached without registering.
        DMTBeneficiaries beneficiaries = sender(hub, SENDER);
        beneficiaries.findViewById(R.id.btnAddBeneficiary).performClick();
        DMTAddBeneficiary add = Host.follow(beneficiaries);
        add.bankNameInput.setText("State Bank");
        add.accountHolderNameInput.setText("Meena Devi");
        add.accountNumberInput.setText("123456789012");
        // Differs from the accepted SBIN0001234 only in the fifth character. The standard IFSC
        // format requires that character to be 0, and this one is refused.
        add.ifscInput.setText("SBIN1001234");
        add.addBankButton.performClick();
        assertEquals(add.getString(R.string.add_bank_enter_valid_ifsc_code), String.valueOf(add.ifscInput.getError()));
    }

    @Test
    public void emptyOrTooLargeAmountEmptyDisputeReasonAndEmptyHistoryAreRefusedOrShown() throws Exception {
        knownSender();
        MoneyTransfer hub = MoneyTransferHubTest.hub();
        DMTMoneyTransfer transfer = transfer(hub);
        // Tapping with the amount left empty triggers the empty-amount error before any balance
        // check.
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.please_enter_amount), String.valueOf(transfer.amountField.getError()));
        // One paisa over the 5000.00 wallet. This is refused before any charge is added, and no
        // receipt screen starts.
        transfer.amountField.setText("5000.01");
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.low_wallet_balance), String.valueOf(transfer.amountField.getError()));
        assertNull(shadowOf(transfer).getNextStartedActivity());

        Dispute dispute = tile(hub, R.id.dmt_dispute);
        // The transaction id is filled but the reason is left empty, so the error lands on the
        // reason field.
        dispute.transactionIdField.setText("DMT10001");
        dispute.submitButton.performClick();
        assertEquals(dispute.getString(R.string.please_enter_reason), String.valueOf(dispute.reasonField.getError()));

        DMTTransactionHistory history = tile(hub, R.id.dmt_transaction_history);
        Host.idleUntil(() -> history.transactionList.getAdapter() != null, 10_000);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvEmpty).getVisibility());
        // None of the refused actions touched the wallet.
        assertEquals("5000.00", account.get("dmt_wallet_balance"));
    }
}
