/*
 * Closes the clicked MaterialDialog by casting it to AbstractDialog; MemberUpdateResponseListener
 * attaches it as the Cancel button of the decryption-error dialog.
 */
package app.listeners;

import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class ErrorDismissListenerThree implements AbstractDialog.OnClickListener {

    public ErrorDismissListenerThree(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonType) {
        ((AbstractDialog) dialog).dismiss();
    }
}
