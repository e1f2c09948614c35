/*
 * Dialog button callback for the electricity screen whose only action is closing; the button id is
 * ignored and the handle must be an AbstractDialog, or the cast throws.
 */
package app.recharge.listeners;

import com.fennotro.recharge.Electricity;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.AbstractDialog;

public class ElectricityRefreshCallback implements AbstractDialog.OnClickListener {
    public ElectricityRefreshCallback(Electricity activity) {}

    // Closes the dialog when its button is pressed
    @Override
    public void onClick(DialogInterface handle, int buttonId) {
        ((AbstractDialog) handle).dismiss();
    }
}
