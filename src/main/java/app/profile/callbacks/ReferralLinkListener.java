package app.profile.callbacks;

import android.app.Dialog;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.m2recharge.R;
import com.fennotro.profile.ReferAndEarn;
import com.squareup.picasso.Picasso;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.MessageType;

/**
 * Receives the short-link result and always dismisses the dialog, whether or not the link was
 * created.
 */
public class ReferralLinkListener implements OnCompleteListener<ShortDynamicLink> {
    public final ReferAndEarn activity;
    public final Dialog dialog;

    public ReferralLinkListener(ReferAndEarn activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            dialog.dismiss();
            Uri url = task.getResult().getShortLink();
            String link = url.toString();
            try {
                // Load the referral image, then share it together with the link
                String imageUrl = ApiEndpoints.IMAGE_BASE_URL + activity.shareImage;
                // The link becomes the share text. If the image fails to load, that is reported by
                // ReferralShareCallback.onBitmapFailed, not by this catch. Picasso holds its target
                // weakly, so the activity keeps it until the image arrives.
                activity.shareTarget = new ReferralShareCallback(activity, link);
                Picasso.get().load(imageUrl).into(activity.shareTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            // Without a link nothing is shared, and only the error message is shown.
            AppUtils.showMessage(activity, MessageType.ERROR, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
