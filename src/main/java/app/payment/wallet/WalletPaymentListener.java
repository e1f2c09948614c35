/*
 * Declares no methods; WalletMethodsCallback casts it to AddMoneyPG to call back.
 */
package app.payment.wallet;

public interface WalletPaymentListener {
}
