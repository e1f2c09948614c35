/*
 * Dialog button handler that only dismisses the dialog it is called for; it does not touch the
 * HomeActivity it holds, so no update step runs.
 */
package app.main;

import com.fennotro.HomeActivity;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * "No" on the update-available dialog: the update waits.
 */
public class UpdateLaterListener implements AbstractDialog.OnClickListener {
    public final HomeActivity activity;

    public UpdateLaterListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
