/*
 * Stand-in for Firebase Authentication (FirebaseAuth), a host service that is not rebuilt: a phone
 * credential signs in when its code is the one PhoneAuthProvider sent for its verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String code;
        synchronized (PhoneAuthProvider.class) {
            code = PhoneAuthProvider.codes.get(credential.verificationId);
        }
        if (code != null && code.equals(credential.smsCode)) {
            return Tasks.<AuthResult>forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
