/*
 * Gives tappable views press feedback. applyClickEffect installs a touch listener on each view
 * that lowers its alpha while it is pressed and restores it on release or cancel.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Visual feedback for tappable views.
 */
public class ViewUtils {

    /**
     * Dims each view while it is pressed; the click itself goes through unchanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View... views) {
        for (View view : views) {
            // Null entries are skipped, so optional views can be passed without checks.
            if (view == null) {
                continue;
            }
            // This replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.6f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setAlpha(1f);
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
        }
    }
}
