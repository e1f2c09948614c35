/*
 * Handles the logout dialog's confirm button. It dismisses the dialog first and then hands the
 * fragment's host activity to AppUtils.logout.
 */
package app.core.fragments;

import com.fennotro.ui.ProfileFragment;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import app.core.AppUtils;

/**
 * The logout dialog's confirm button: closes the dialog and logs out.
 */
public class LogoutListener implements AbstractDialog.OnClickListener {
    public final ProfileFragment fragment;

    public LogoutListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // requireActivity throws IllegalStateException if the fragment has detached.
        AppUtils.logout(fragment.requireActivity());
    }
}
