package app.listeners;

import android.content.Intent;

import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;

import app.core.AppUtils;
import app.core.MessageType;

import e.j.a.c.m.d_2;
import e.j.a.c.m.i_2;

/**
 * On a successful task moves on to email verification; failures matching e.j.d.p.i_2 show
 * invalid_code.
 */
public class OtpVerifyCompleteListener implements d_2<Object> {

    public final VerifyFirebaseMobileOTP owner;

    public OtpVerifyCompleteListener(VerifyFirebaseMobileOTP owner) {
        this.owner = owner;
    }

    @Override
    public void a(i_2<Object> task) {
        if (task.s()) {
            // The mobile number is carried forward as "MobileNumber" for EmailVerification.
            Intent intent = new Intent(owner, EmailVerification.class);
            intent.putExtra("MobileNumber", owner.mobileNumber);
            owner.startActivity(intent);
            // Finishing keeps Back from returning to the OTP screen.
            owner.finish();
        } else if (task.n() instanceof e.j.d.p.i_2) {
            AppUtils.showMessage(owner, MessageType.WARNING, owner.getResources().getString(R.string.invalid_code));
        }
    }
}
