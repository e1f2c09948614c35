package app.core.listeners.ecommerce;

/**
 * The "type" of a userDataUrl request: what of the customer's data to send.
 */
public enum BalanceType {
    CART_COUNT
}
