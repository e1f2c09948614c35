package app.core;

/**
 * Told the money-transfer account's transfer flags that DmtAccountFetcher fetched.
 */
public interface BalanceCallback {
    void onTransferFlagsChanged(Boolean transferEnabledBBPS, Boolean transferEnabledUtility, Boolean transferEnabledAIR,
                                Boolean transferEnabledMoney, Boolean transferEnabledCredit, Boolean transferEnabledDebit);
}
