package app.main;

import android.content.Intent;
import android.net.Uri;

import com.fennotro.HomeActivity;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * "Update now" on the update-available dialog: opens the app's store page.
 */
public class UpdateNowListener implements AbstractDialog.OnClickListener {
    public final HomeActivity activity;

    public UpdateNowListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
