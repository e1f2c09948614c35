/*
 * Stand-in for Firebase Authentication's phone sign-in (PhoneAuthProvider), a host service that
 * is not rebuilt. No SMS goes out: verifyPhoneNumber makes a six-digit code for the number and
 * reports it sent to the callbacks on the main thread; a test reads it with lastCodeSentTo, as the
 * user would read the SMS.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    /** Code by verification id, and the last code sent by phone number. */
    static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** For tests: the code of the last SMS sent to the number, or null. */
    public static synchronized String lastCodeSentTo(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect."));
                    return;
                }
                String verificationId = UUID.randomUUID().toString();
                String code = String.format("%06d", random.nextInt(1000000));
                synchronized (PhoneAuthProvider.class) {
                    codes.put(verificationId, code);
                    lastCodes.put(phoneNumber, code);
                }
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
