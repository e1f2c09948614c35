/*
 * Drives the OTP resend countdown for VerifyFirebaseMobileOTP, showing the whole seconds left and,
 * when time runs out, swapping the timer layout for the resend layout.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.other_services.VerifyFirebaseMobileOTP;

public class OtpCountdownTimer extends CountDownTimer {

    public final VerifyFirebaseMobileOTP owner;

    public OtpCountdownTimer(VerifyFirebaseMobileOTP owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 45900 ms left displays "45".
        owner.timerText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        owner.timerText.setText(String.valueOf(owner.countdownMillis / 1000));
        // This later call wins, so the label ends as "60".
        owner.timerText.setText("60");
        owner.timerLayout.setVisibility(View.GONE);
        owner.resendLayout.setVisibility(View.VISIBLE);
    }

}
