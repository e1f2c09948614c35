/*
 * Stand-in for the MaterialDialog library's AbstractDialog: a dialog with a title, a message and
 * up to two icon buttons, built on android.app.Dialog. Only the members the app calls.
 */
package com.shreyaspatil.MaterialDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

public abstract class AbstractDialog implements DialogInterface {
    protected final Dialog dialog;

    /**
     * Both animation arguments are ignored here, while the library plays them as a Lottie
     * animation above the title.
     */
    protected AbstractDialog(Activity activity, String title, String message, boolean cancelable,
                             DialogButton positiveButton, DialogButton negativeButton,
                             int animationResId, String animationFile) {
        dialog = new Dialog(activity);
        dialog.setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            layout.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            layout.addView(messageView);
        }
        addButton(layout, positiveButton, BUTTON_POSITIVE);
        addButton(layout, negativeButton, BUTTON_NEGATIVE);
        dialog.setContentView(layout);
    }

    private void addButton(LinearLayout layout, final DialogButton button, final int which) {
        if (button == null) {
            return;
        }
        Button view = new Button(layout.getContext());
        view.setText(button.title);
        if (button.icon != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(button.icon, 0, 0, 0);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.onClickListener != null) {
                    button.onClickListener.onClick(AbstractDialog.this, which);
                }
            }
        });
        layout.addView(view);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
