/*
 * Stand-in for the MaterialDialog library's MaterialDialog. The app builds it with the eight
 * values its Builder would pass: activity, title, message, cancelable, positive and negative
 * buttons, animation resource and animation file (the animation is not shown).
 */
package com.shreyaspatil.MaterialDialog;

import android.app.Activity;

import com.shreyaspatil.MaterialDialog.model.DialogButton;

public class MaterialDialog extends AbstractDialog {
    public MaterialDialog(Activity activity, String title, String message, boolean cancelable,
                          DialogButton positiveButton, DialogButton negativeButton,
                          int animationResId, String animationFile) {
        super(activity, title, message, cancelable, positiveButton, negativeButton, animationResId, animationFile);
    }
}
