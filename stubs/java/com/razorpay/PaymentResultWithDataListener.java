/*
 * Stand-in for Razorpay Checkout's PaymentResultWithDataListener (com.razorpay:checkout), the
 * billing service's result callback. The activity that opens the checkout implements it.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
