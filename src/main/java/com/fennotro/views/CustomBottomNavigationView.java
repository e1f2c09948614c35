/*
 * Uses the Material bottom navigation bar unchanged. Its three constructors each pass straight to
 * the matching superclass constructor, so the view can be created from code, from XML, or with a
 * default style attribute.
 */
package com.fennotro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The home screen's bottom navigation bar.
 */
public class CustomBottomNavigationView extends BottomNavigationView {
    public CustomBottomNavigationView(Context context) {
        super(context);
    }

    /**
     * The view system calls this constructor when the view is inflated from a layout file.
     */
    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
