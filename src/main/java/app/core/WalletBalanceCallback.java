package app.core;

/**
 * Receives the wallet balance that WalletBalanceLoader fetched.
 */
public interface WalletBalanceCallback {
    void setWalletBalance(String balance);
}
