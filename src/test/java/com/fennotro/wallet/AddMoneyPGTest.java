/*
 * Robolectric tests of the card and net-banking top-up screen. The screen creates an order on the
 * Host server, opens Razorpay Checkout with it and credits the wallet only after the server checks
 * the returned payment. Checkout here can be told to succeed or fail on the next open, and it
 * reports what it was last opened with; with nothing staged, the payment comes back cancelled.
 * Each test starts from a new signed-in account with balance 1500.00 and the screen showing its
 * 100 minimum. payAndAwait returns the toast that ends an attempt.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fennotro.m2recharge.R;
import com.fennotro.server.Host;
import com.fennotro.server.Store;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyPGTest {
    Store.Account account;
    AddMoneyPG screen;

    @Before
    public void boot() {
        Host.boot();
        account = Host.signInNew();
        screen = Host.start(AddMoneyPG.class);
        AddMoneyTest.awaitMinimum(screen);
    }

    String payAndAwait(String amount) {
        // Clears the last toast first, so a toast left by an earlier attempt cannot satisfy the
        // wait.
        ShadowToast.reset();
        AddMoneyTest.pay(screen, amount);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10_000);
        return ShadowToast.getTextOfLatestToast();
    }

    String error(int message) {
        // Failure toasts read as the error word, a colon and a space, then the specific message.
        return screen.getString(R.string.error) + ": " + screen.getString(message);
    }

    JSONObject lastOrder() {
        List<JSONObject> orders = Host.server().store.table("orders");
        // Orders are appended, so the last row is the one the latest attempt created.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void checkoutOpensForTheOrderInPaiseAndACancelledPaymentCreditsNothing() throws Exception {
        AddMoneyTest.pay(screen, "0");
        assertEquals(screen.getString(R.string.please_enter_amount), AddMoneyTest.error(screen, R.id.txtUPIAmount));
        // 60 is under the 100 minimum, which the field error names.
        AddMoneyTest.pay(screen, "60");
        assertEquals(screen.getString(R.string.inst_1, "100"), AddMoneyTest.error(screen, R.id.txtUPIAmount));

        // 250.5 creates an order of that amount in created state. Checkout is opened with the
        // order's gateway id and 25050, the amount in paise (250.5 × 100).
        assertEquals(error(R.string.payment_cancelled), payAndAwait("250.5"));
        JSONObject order = lastOrder();
        JSONObject opened = Checkout.lastOpened();
        assertEquals(account.id() + " 250.5 created", order.getString("customer_id") + " " + order.getString("amount") + " " + order.getString("status"));
        assertEquals(order.getString("r_order_id"), opened.getString("order_id"));
        assertEquals("25050 rzp_test_m2recharge", opened.getString("amount") + " " + opened.getString("key"));
        // UPI is switched off among the checkout methods, leaving netbanking, card and wallet.
        assertEquals("{\"netbanking\":true,\"card\":true,\"upi\":false,\"wallet\":true}", opened.getJSONObject("method").toString());
        assertEquals("1500.00", account.get("balance"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aVerifiedPaymentCreditsTheWalletOnceAndCloses() throws Exception {
        // Stages a success signed with the wallet seed's key secret, so the server's signature
        // check passes.
        Checkout.succeedNext("pay_Q7x1", Host.server().store.seed("wallet").getString("razor_key_secret"));
        assertEquals(screen.getString(R.string.amount_added_successfully), payAndAwait("400"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // 1500.00 plus 400 gives 1900.00; the ledger row records the credit, the new balance and
        // transaction type 21.
        assertEquals("1900.00", account.get("balance"));
        assertEquals("paid pay_Q7x1", lastOrder().getString("status") + " " + lastOrder().getString("razorpay_payment_id"));
        List<JSONObject> ledger = Host.server().store.table("ledger");
        JSONObject entry = ledger.get(ledger.size() - 1);
        assertEquals(account.id() + " 400.00 1900.00 21", String.join(" ", entry.getString("customer_id"), entry.getString("credit_amount"),
                entry.getString("wallet_balance"), entry.getString("transaction_type")));

        ShadowToast.reset();
        // Replays the same success with a signature that is not a real one. The reply is still
        // already verified and the balance stays 1900.00, so a paid order is not credited twice.
        screen.onPaymentSuccess("pay_Q7x1", new PaymentData(lastOrder().getString("r_order_id"), "pay_Q7x1", "any"));
        Host.idleUntil(() -> "Payment already verified".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("1900.00", account.get("balance"));
    }

    @Test
    public void aPaymentThatTheGatewayDidNotSignCreditsNothing() throws Exception {
        assertEquals(error(R.string.payment_cancelled), payAndAwait("300"));
        ShadowToast.reset();
        // A success whose signature does not match leaves the order created and the balance at
        // 1500.00.
        screen.onPaymentSuccess("pay_F1", new PaymentData(lastOrder().getString("r_order_id"), "pay_F1", "forged"));
        Host.idleUntil(() -> "Payment signature does not match".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("1500.00 created", account.get("balance") + " " + lastOrder().getString("status"));
    }

    @Test
    public void eachCheckoutErrorSaysWhatWentWrong() {
        // Pairs of a checkout error code and the message the screen shows for it.
        int[][] codes = {{2, R.string.network_error}, {3, R.string.invalid_options}, {6, R.string.tls_error}};
        for (int[] code : codes) {
            Checkout.failNext(code[0]);
            assertEquals(error(code[1]), payAndAwait("150"));
        }
        assertEquals("1500.00", account.get("balance"));
    }
}
