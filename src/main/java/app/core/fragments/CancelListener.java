/*
 * Handles the logout dialog's other button, whose whole action is to dismiss the dialog. The user
 * stays signed in and the profile screen is left as it was.
 */
package app.core.fragments;

import com.fennotro.ui.ProfileFragment;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * The logout dialog's other button: only closes the dialog.
 */
public class CancelListener implements AbstractDialog.OnClickListener {
    public final ProfileFragment fragment;

    public CancelListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
