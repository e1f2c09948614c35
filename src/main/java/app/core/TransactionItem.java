/*
 * Holds one wallet ledger row as public fields that the constructor sets once and readers use
 * directly. Amounts and the running balance are BigDecimal, while date, remark and type stay as
 * text.
 */
package app.core;

import java.math.BigDecimal;

/**
 * One wallet ledger entry as WalletSummary lists it.
 */
public class TransactionItem {
    public String date;
    public BigDecimal creditAmount, debitAmount, balance;
    public String remark;
    public String type;

    public TransactionItem(String date, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String remark, String type) {
        this.date = date;
        this.creditAmount = creditAmount;
        this.debitAmount = debitAmount;
        this.balance = balance;
        this.remark = remark;
        this.type = type;
    }
}
