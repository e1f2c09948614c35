package app.core;

import java.io.Serializable;

/**
 * One recharge or bill transaction of a report. It travels to TransactionHistoryDetails as an
 * Intent extra.
 */
public class TransactionItem2 implements Serializable {
    public String operatorId, operator, number, status, amount, transactionId, date;
    public String operatorReference, circleId, circle, serviceType, error;
    /** The operator's icon name, as the server gives it (an image under IMAGE_BASE_URL). */
    public String operatorImage;

    public TransactionItem2(String operatorId, String operator, String number, String status, String amount, String transactionId, String date, String operatorReference, String circleId, String circle, String serviceType, String error, String operatorImage) {
        this.operatorId = operatorId;
        this.operator = operator;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionId = transactionId;
        this.date = date;
        this.operatorReference = operatorReference;
        this.circleId = circleId;
        this.circle = circle;
        this.serviceType = serviceType;
        this.error = error;
        this.operatorImage = operatorImage;
    }
}
