/*
 * Stand-in for Razorpay Checkout (com.razorpay:checkout), the card/netbanking billing service,
 * which is not rebuilt. No money moves: every payment opened here is answered as cancelled
 * (code 0) to the opening activity. Only a test's own call (succeedNext, failNext) changes the
 * answer to the next payment; a success is signed as the gateway signs it, HMAC-SHA256 of
 * "order_id|payment_id" under the key secret that the test hands in.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    private static String nextPaymentId;
    private static String nextKeySecret;
    private static Integer nextErrorCode;
    private static JSONObject lastOptions;

    private String keyId;
    private int image;

    /** Nothing to load ahead here. */
    public static void preload(Context context) {
    }

    /** For tests: the next payment succeeds with this payment id, signed with the key secret. */
    public static synchronized void succeedNext(String paymentId, String keySecret) {
        nextPaymentId = paymentId;
        nextKeySecret = keySecret;
        nextErrorCode = null;
    }

    /** For tests: the next payment fails with this error code. */
    public static synchronized void failNext(int code) {
        nextErrorCode = code;
        nextPaymentId = null;
        nextKeySecret = null;
    }

    /** For tests: the key and options of the last payment opened, as the user would see them. */
    public static synchronized JSONObject lastOpened() {
        return lastOptions;
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Answers the payment the options describe, after the opening code has returned, to the
     * activity if it is a PaymentResultWithDataListener: success with the options' order_id only
     * when a test asked for it, else the test's error code, else cancelled.
     */
    public void open(Activity activity, JSONObject options) {
        final String orderId = options.optString("order_id");
        final String paymentId, signature;
        final int errorCode;
        synchronized (Checkout.class) {
            lastOptions = options;
            try {
                options.put("key", keyId);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
            paymentId = nextPaymentId;
            signature = paymentId == null ? null : sign(nextKeySecret, orderId + "|" + paymentId);
            errorCode = nextErrorCode != null ? nextErrorCode : PAYMENT_CANCELED;
            nextPaymentId = null;
            nextKeySecret = null;
            nextErrorCode = null;
        }
        if (!(activity instanceof PaymentResultWithDataListener)) {
            return;
        }
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId, signature));
                } else if (errorCode == PAYMENT_CANCELED) {
                    listener.onPaymentError(errorCode, "Payment cancelled by user", new PaymentData(orderId, null, null));
                } else {
                    listener.onPaymentError(errorCode, "Payment failed", new PaymentData(orderId, null, null));
                }
            }
        });
    }

    /** The gateway's signature: hex HMAC-SHA256 of the text under the key secret. */
    public static String sign(String secret, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
