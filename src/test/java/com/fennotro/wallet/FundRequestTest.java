/*
 * Robolectric tests drive the fund request form against an in-process host server. Each test boots
 * the host and signs in a new account, then either seeds a bank for that account or creates one
 * through the add-bank screen. The tests fill the form through its widgets and check toasts, field
 * errors and the rows in the server's fund_requests table. The helpers pick dropdown entries,
 * confirm the date dialog and press send with the toast record cleared, so each check reads only
 * the toast that its own send produced.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.AddBank;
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
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FundRequestTest {
    /**
     * The account signed in by boot; openWithBank ties the seeded bank row to its id.
     */
    Store.Account account;

    @Before
    public void boot() {
        // The first test expects the new account to have no bank, so that the form opens the
        // add-bank screen by itself.
        Host.boot();
        account = Host.signInNew();
    }

    /** A fund request form for an account that already has a bank of its own. */
    FundRequest openWithBank() throws Exception {
        // The row is added before the form starts, so the form's bank list load can find it.
        List<JSONObject> banks = Host.server().store.table("banks");
        banks.add(new JSONObject().put("bank_id", "b" + account.id()).put("customer_id", account.id()).put("bank_name", "Canara Bank")
                .put("account_holder_name", "Asha Patil").put("account_number", "110022334455").put("ifsc_code", "CNRB0001234"));
        FundRequest form = Host.start(FundRequest.class);
        // An adapter on the from-bank dropdown shows that the bank list has loaded. The assert
        // that follows checks that the form did not send the user off to add a bank.
        Host.idleUntil(() -> form.fromBankInput.getAdapter() != null, 10_000);
        assertNull(shadowOf(form).getNextStartedActivity());
        return form;
    }

    /**
     * Opens the dropdown and drains the main looper so the list popup shows. It then highlights
     * the entry at position and completes it, which sets the field as a tap on that row would.
     */
    static void pick(AutoCompleteTextView field, int position) {
        field.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        field.setListSelection(position);
        field.performCompletion();
    }

    static void send(FundRequest form) {
        // Clearing toasts first means any toast read after the click came from this send and not
        // from an earlier one.
        ShadowToast.reset();
        form.sendRequestButton.performClick();
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so a later toast with other text hides an earlier
        // match; the wait gives up after 10 seconds.
        Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    /**
     * Picks from-bank position 0, to-bank position 1 and payment mode position 2, accepts the date
     * dialog, then sets the UTR, the amount and a fixed remark.
     */
    static void fill(FundRequest form, String utr, String amount) {
        pick(form.fromBankInput, 0);
        pick(form.toBankInput, 1);
        // The click opens a DatePickerDialog. Pressing its positive button keeps the preset date,
        // which the second test expects to be today.
        form.paymentDateInput.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(form.paymentModeInput, 2);
        form.transactionNumberInput.setText(utr);
        form.amountInput.setText(amount);
        form.remarkInput.setText("Deposit at branch");
    }

    @Test
    public void withoutABankOfTheirOwnTheUserAddsOneAndTheFormOffersIt() {
        FundRequest form = Host.start(FundRequest.class);
        // With no bank, the form itself starts AddBank; the test waits for that intent and checks
        // that it carries the fund-request flag.
        Host.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 10_000);
        Intent addBankIntent = shadowOf(form).getNextStartedActivity();
        assertTrue(addBankIntent.getBooleanExtra("isFundRequest", false));

        AddBank addBank = Host.start(addBankIntent);
        addBank.bankNameInput.setText("Canara Bank");
        addBank.accountHolderNameInput.setText("Asha Patil");
        addBank.accountNumberInput.setText("110022339876");
        // "CNRB123" is rejected as an IFSC code, so the first submit sets a field error; the full
        // code in lowercase is then accepted.
        addBank.ifscInput.setText("CNRB123");
        addBank.addBankButton.performClick();
        assertEquals(addBank.getString(R.string.add_bank_enter_valid_ifsc_code), String.valueOf(addBank.ifscInput.getError()));
        addBank.ifscInput.setText("cnrb0001234");
        addBank.addBankButton.performClick();
        Host.idleUntil(addBank::isFinishing, 10_000);
        assertEquals(Activity.RESULT_OK, shadowOf(addBank).getResultCode());

        // The add-bank result is handed back to the form by hand; the form then reloads its banks.
        shadowOf(form).receiveResult(addBankIntent, Activity.RESULT_OK, null);
        Host.idleUntil(() -> form.fromBanks.size() == 1, 10_000);
        // The label is the bank name plus the last four digits of the account number: 110022339876
        // gives 9876.
        assertEquals("Canara Bank - 9876", form.fromBankInput.getAdapter().getItem(0).toString());
        assertEquals(form.getString(R.string.inst_1, "100"), form.amountLayout.getHelperText().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aFundRequestIsSentOnceForEachReference() throws Exception {
        FundRequest form = openWithBank();
        fill(form, "UTR20261216001", "2500");
        // With payment mode position 2, the reference field's hint is the bank UTR number label.
        assertEquals(form.getString(R.string.bank_utr_number), form.transactionNumberLayout.getHint().toString());
        send(form);
        awaitToast(form.getString(R.string.fund_request_sent_successfully));
        assertTrue(form.isFinishing());

        List<JSONObject> sent = Host.server().store.table("fund_requests");
        JSONObject request = sent.get(sent.size() - 1);
        // fill picked to-bank position 1 and mode position 2, and the stored row holds them as 2
        // and 3, with today's date as yyyy-MM-dd.
        assertEquals("2 3 UTR20261216001 2500 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), String.join(" ", request.getString("to_bank"),
                request.getString("payment_mode"), request.getString("utr_number"), request.getString("amount"), request.getString("payment_date")));

        // A second request with the same UTR but another amount must be refused as a duplicate,
        // and the form must stay open.
        FundRequest again = Host.start(FundRequest.class);
        Host.idleUntil(() -> again.fromBankInput.getAdapter() != null, 10_000);
        fill(again, "UTR20261216001", "1000");
        send(again);
        awaitToast(again.getString(R.string.fund_request_already_exists, again.getString(R.string.bank_utr_number)));
        assertFalse(again.isFinishing());
    }

    @Test
    public void eachMissingFieldIsNamedAndNothingIsSent() throws Exception {
        FundRequest form = openWithBank();
        int before = Host.server().store.table("fund_requests").size();
        // With nothing filled, the from bank is reported first; fields are then filled one at a
        // time to reach each next check.
        send(form);
        assertEquals(form.getString(R.string.please_enter_from_bank), ShadowToast.getTextOfLatestToast());
        pick(form.fromBankInput, 0);
        send(form);
        assertEquals(form.getString(R.string.please_select_to_bank), ShadowToast.getTextOfLatestToast());

        fill(form, "", "500");
        // fill left the reference empty; mode position 1 asks for a cheque number, which is named
        // in the field error.
        pick(form.paymentModeInput, 1);
        send(form);
        assertEquals(form.getString(R.string.please_enter_cheque_number), String.valueOf(form.transactionNumberInput.getError()));
        form.transactionNumberInput.setText("004512");
        form.amountInput.setText("80");
        send(form);
        // 80 is below the 100 minimum that the amount error names.
        assertEquals(form.getString(R.string.inst_1, "100"), String.valueOf(form.amountInput.getError()));

        // Mode position 0 fills the reference with "Cash" and disables it, so the remark is the
        // only empty field left.
        pick(form.paymentModeInput, 0);
        assertEquals("Cash", form.transactionNumberInput.getText().toString());
        assertFalse(form.transactionNumberInput.isEnabled());
        form.remarkInput.setText("");
        send(form);
        assertEquals(form.getString(R.string.please_enter_remark), String.valueOf(form.remarkInput.getError()));
        // None of the refused sends added a row on the server.
        assertEquals(before, Host.server().store.table("fund_requests").size());
    }
}
