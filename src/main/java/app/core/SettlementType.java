package app.core;

/**
 * Where an AEPS settlement goes: to the recharge wallet or to the money-transfer wallet.
 */
public class SettlementType {
    public static final Integer RECHARGE = 1;
    public static final Integer DMT = 2;
}
