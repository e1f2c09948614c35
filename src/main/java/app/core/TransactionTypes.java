/*
 * Names the numeric transaction_type codes of wallet ledger entries, one constant per kind,
 * numbered 1 to 27 without gaps. The constants are Integer objects, so a check with == compares
 * references rather than values. Compare them with equals, or through toString against the
 * server's text.
 */
package app.core;

/**
 * Kinds of wallet ledger entry (transaction_type) as the server sends them; compare with
 * toString().
 */
public class TransactionTypes {
    public static final Integer RECHARGE = 1;
    public static final Integer COMMISSION = 2;
    public static final Integer FUND_REQUEST = 3;
    public static final Integer FUND_TRANSFER = 4;
    public static final Integer MANUAL = 5;
    public static final Integer REFUND = 6;
    public static final Integer REFUND_TRANSFER = 7;
    public static final Integer CASHBACK = 8;
    public static final Integer REFUND_COMMISSION = 9;
    public static final Integer REFUND_SURCHARGE = 10;
    /**
     * This DMT is 11, while SettlementType.DMT is 2, so the two sets of codes must not be mixed.
     */
    public static final Integer DMT = 11;
    public static final Integer COMMISSION_PAYOUT = 12;
    public static final Integer DMT_ACTIVATION = 13;
    public static final Integer ACCOUNT_ACTIVATION = 14;
    public static final Integer BALANCE_CHECK = 15;
    public static final Integer SURCHARGE = 16;
    public static final Integer CASH_WITHDRAWAL = 17;
    public static final Integer MINI_STATEMENT = 18;
    public static final Integer SETTLEMENT = 19;
    public static final Integer AEPS_CREDIT = 20;
    public static final Integer ONLINE_PAYMENT = 21;
    public static final Integer SHOPPING_PAYMENT = 22;
    public static final Integer INTERNAL_PAYMENT_TRANSFER = 23;
    public static final Integer INTERNAL_PAYMENT_TRANSFER_CHARGES = 24;
    public static final Integer COMMISSION_REVERSAL = 25;
    public static final Integer SURCHARGE_REVERSAL = 26;
    /**
     * Code 27 is separate from REFUND_COMMISSION (9), so a lookup keyed on the number sees two
     * distinct entries.
     */
    public static final Integer REFUND_COMMISSION_ALT = 27;
}
