package app.profile.callbacks;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.AbstractDialog;

public class ErrorDialogDismissC implements AbstractDialog.OnClickListener {

    public ErrorDialogDismissC(ProfileResponseHandler profileResponseHandler) {

    }

    /**
     * Ignores buttonId and the unused constructor argument; any press dismisses the cast
     * dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        ((AbstractDialog) dialog).dismiss();
    }
}
