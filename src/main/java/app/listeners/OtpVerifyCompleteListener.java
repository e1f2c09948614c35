/*
 * Completion callback for a Firebase Auth sign-in task, tied to the VerifyFirebaseMobileOTP
 * activity whose mobile number it forwards as the "MobileNumber" extra.
 */
package app.listeners;

import android.content.Intent;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;

import app.core.AppUtils;
import app.core.MessageType;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

/**
 * On a successful task moves on to email verification; an invalid-code failure shows
 * invalid_code.
 */
public class OtpVerifyCompleteListener implements OnCompleteListener<AuthResult> {

    public final VerifyFirebaseMobileOTP owner;

    public OtpVerifyCompleteListener(VerifyFirebaseMobileOTP owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(owner, EmailVerification.class);
            intent.putExtra("MobileNumber", owner.mobileNumber);
            // finish() removes the OTP screen from the back stack, so pressing Back on the email
            // verification screen does not return to it.
            owner.startActivity(intent);
            owner.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showMessage(owner, MessageType.WARNING, owner.getResources().getString(R.string.invalid_code));
        }
    }
}
