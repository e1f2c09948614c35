/*
 * Button listener that only dismisses its MaterialDialog, whatever the button type;
 * MemberUpdateResponseListener attaches it as the OK button of the decryption-error dialog.
 */
package app.listeners;

import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class ErrorDismissListenerFour implements AbstractDialog.OnClickListener {

    public ErrorDismissListenerFour(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonType) {
        ((AbstractDialog) dialog).dismiss();
    }
}
