/*
 * Receives whether each payment option is enabled, plus the messages sent for four of them.
 */
package app.payment.wallet;

public interface PaymentOptionsListener {
    void onPaymentOptions(Boolean upi, Boolean upiApps, Boolean pgw, Boolean iciciBank,
                          Boolean collectPay, Boolean qr, String upiMessage,
                          String upiAppMessage, String pgwMessage, String iciciBankMessage);
}
