/*
 * Receives the order, payment and recharge ids of a created order.
 */
package app.payment.wallet;

public interface PaymentOrderListener {
    void onPaymentOrder(String r_order_id, String payment_id, String recharge_id);
}
