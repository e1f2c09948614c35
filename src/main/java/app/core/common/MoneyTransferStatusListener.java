package app.core.common;

/**
 * Told which money-transfer services (DMT, AePS) the customer may ask to have activated.
 */
public interface MoneyTransferStatusListener {
    void onMoneyTransferStatus(boolean dmt, boolean aeps);
}
