package app.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fennotro.data.Application;
import com.fennotro.wallet.PaymentCountdown;

/**
 * OK on the money-added popup: closes it, and the payment's countdown screen when that is open.
 */
public class PaymentStatusListener implements View.OnClickListener {
    public final Application application;
    public final Dialog dialog;
    public final Activity activity;

    public PaymentStatusListener(Application application, Dialog dialog, Activity activity) {
        this.application = application;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (activity instanceof PaymentCountdown) {
            activity.finish();
        }
    }
}
