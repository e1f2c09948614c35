/*
 * Button listener that only dismisses its MaterialDialog; MemberUpdateResponseListener attaches it
 * as the Cancel button of the dialog listing server errors.
 */
package app.listeners;

import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class ErrorDismissListenerOne implements AbstractDialog.OnClickListener {

    public ErrorDismissListenerOne(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonType) {
        ((AbstractDialog) dialog).dismiss();
    }
}
