/*
 * Click listener for the dialog library's buttons that just dismisses the clicked dialog, whatever
 * button index it receives.
 */
package app.core;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.AbstractDialog;

public class ActionHandler implements AbstractDialog.OnClickListener {
    public ActionHandler(ApiRequest2.ApiTaskListener apiTaskListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
