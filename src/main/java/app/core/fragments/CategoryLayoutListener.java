/*
 * Sizes the cells of the shop tab's category grid once the grid is laid out. Each child gets the
 * grid's inner width divided by the column count, and then the listener unregisters itself.
 */
package app.core.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

/**
 * Once the shop tab's category grid has its width, gives every cell an equal share of it and
 * stops listening.
 */
public class CategoryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EcommerceFragmentNew fragment;

    public CategoryLayoutListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        GridLayout grid = fragment.glCategories;
        int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        // Before the grid is measured the width is zero or less, so the listener stays registered
        // for the next pass.
        if (width > 0) {
            // The listener is removed before the loop because setLayoutParams causes another
            // layout pass, and that pass would otherwise run this again.
            grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Integer division: 1000 px over 3 columns gives 333 px per cell.
                params.width = width / grid.getColumnCount();
                child.setLayoutParams(params);
            }
        }
    }
}
