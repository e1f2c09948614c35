package app.core;

/**
 * Told which money-transfer services (DMT, AePS) the customer has, to open the matching screen.
 */
public interface MoneyTransferListener {
    void openMoneyTransfer(boolean firstOption, boolean secondOption);
}
