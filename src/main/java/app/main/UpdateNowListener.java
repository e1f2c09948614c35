/*
 * Dialog button handler: it dismisses the update dialog first, then calls AppUtils.openRateApp
 * with the stored HomeActivity, so the dialog is not left showing behind the page that opens.
 */
package app.main;

import com.fennotro.HomeActivity;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import app.core.AppUtils;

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
        AppUtils.openRateApp(activity);
    }
}
