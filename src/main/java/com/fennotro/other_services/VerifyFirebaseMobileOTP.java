/*
 * onCreate reads the number and at once asks for the first code. sendCode both asks Firebase to
 * send a code and restarts the countdown, and onResendClick repeats it. Firebase reports back
 * through the shared callbacks object, which stores the verification id and resend token that
 * later sends and manual checks depend on. Either an automatic verification or the user's typed
 * code ends in signIn, whose result goes to OtpVerifyCompleteListener.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import app.core.AppUtils;
import app.core.MessageType;
import app.core.ViewUtils;
import app.listeners.OtpCountdownTimer;
import app.listeners.OtpVerifyCompleteListener;
import app.util.FieldValidator;

import java.util.concurrent.TimeUnit;

/**
 * Member sign-up with Firebase phone sign-in: has a code sent by SMS to the number in the
 * MobileNumber extra, counts down until it may be sent again, and checks the typed code.
 */
public class VerifyFirebaseMobileOTP extends AppCompatActivity {

    public EditText otpField;
    public Button verifyButton;
    public TextView timerText;
    public LinearLayout timerLayout, resendLayout;
    /**
     * Set once in onCreate from the MobileNumber extra; sendCode puts +91 in front of it on every
     * send.
     */
    public String mobileNumber = "";
    /** How long the resend waits, in milliseconds. */
    public long countdownMillis = 60000;
    public OtpCountdownTimer countdownTimer;
    public String verificationId;
    /**
     * Null until the first onCodeSent, so the first verifyPhoneNumber call goes out without a
     * resend token and later calls reuse the latest one.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // Firebase can verify the number without the typed code, so this goes straight to the
            // same sign-in that a manual check uses.
            signIn(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException exception) {
            AppUtils.showMessage(VerifyFirebaseMobileOTP.this, MessageType.ERROR, exception.getMessage());
        }

        @Override
        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
            // Both are overwritten on every send: onVerifyClick needs the id to build a
            // credential, and sendCode passes the token on the next resend.
            verificationId = id;
            resendToken = token;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_otp);

        otpField = findViewById(R.id.txtOTP);
        verifyButton = findViewById(R.id.btnVerify);
        timerText = findViewById(R.id.tvTimer);
        timerLayout = findViewById(R.id.timer_layout);
        resendLayout = findViewById(R.id.resend_layout);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        sendCode();
        ViewUtils.applyClickEffect(verifyButton, resendLayout);
    }

    /**
     * Has the code sent (again, with the resend token, after the first time) and starts the
     * countdown.
     */
    public void sendCode() {
        // The timeout in seconds comes from the countdown, 60000 / 1000 = 60, so Firebase's wait
        // matches the timer shown on screen.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, countdownMillis / 1000, TimeUnit.SECONDS,
                this, callbacks, resendToken);
        // Shows the timer and hides the resend option while a code is pending; each send makes a
        // new timer object.
        timerLayout.setVisibility(View.VISIBLE);
        resendLayout.setVisibility(View.GONE);
        countdownTimer = new OtpCountdownTimer(this, countdownMillis, 1000);
        countdownTimer.start();
    }

    public void onResendClick(View view) {
        sendCode();
    }

    public void onVerifyClick(View view) {
        if (FieldValidator.textEquals(otpField, "")) {
            otpField.setError(getResources().getString(R.string.please_enter_otp));
            otpField.requestFocus();
        } else if (verificationId == null) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.invalid_code));
        } else {
            signIn(PhoneAuthProvider.getCredential(verificationId, FieldValidator.getText(otpField)));
        }
    }

    public void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OtpVerifyCompleteListener(this));
    }

    @Override
    public void onDestroy() {
        // The check covers an onCreate that ended before sendCode; cancelling stops the countdown
        // started in sendCode from running on after the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
