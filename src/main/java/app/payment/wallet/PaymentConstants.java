/*
 * Holds one shared integer constant, DEFAULT_VALUE, set to 1.
 */
package app.payment.wallet;

public class PaymentConstants {
    public static final Integer DEFAULT_VALUE = 1;
}
