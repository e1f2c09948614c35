/*
 * Click handler for a push message popup: each click dismisses the dialog passed to the
 * constructor, and nothing else happens.
 */
package app.core.util;

import android.app.Dialog;
import android.view.View;

import com.fennotro.data.Application;

/**
 * OK on a push message's popup: closes it.
 */
public class PopupDismissListener implements View.OnClickListener {
    public final Application application;
    public final Dialog dialog;

    public PopupDismissListener(Application application, Dialog dialog) {
        this.application = application;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
