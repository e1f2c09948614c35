/*
 * Stand-in for the MaterialDialog library's DialogButton: a button's text, icon and listener.
 */
package com.shreyaspatil.MaterialDialog.model;

import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class DialogButton {
    public final String title;
    public final int icon;
    public final DialogInterface.OnClickListener onClickListener;

    public DialogButton(String title, int icon, DialogInterface.OnClickListener onClickListener) {
        this.title = title;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }
}
