/*
 * Stand-in for the MaterialDialog library's DialogInterface (Shreyas Patil's MaterialDialog,
 * which no registry serves). Only the members the app calls.
 */
package com.shreyaspatil.MaterialDialog.interfaces;

public interface DialogInterface {
    int BUTTON_POSITIVE = 1;
    int BUTTON_NEGATIVE = -1;

    void dismiss();

    interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int which);
    }
}
