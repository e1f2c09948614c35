/*
 * Closes the clicked MaterialDialog by casting it to AbstractDialog; MemberUpdateResponseListener
 * attaches it as the OK button of the server-error dialog.
 */
package app.listeners;

import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class ErrorDismissListenerTwo implements AbstractDialog.OnClickListener {

    public ErrorDismissListenerTwo(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonType) {
        ((AbstractDialog) dialog).dismiss();
    }
}
