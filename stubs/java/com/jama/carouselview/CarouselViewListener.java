/*
 * Stand-in for the CarouselView library's (com.jama.carouselview) CarouselViewListener: binds the
 * data of one page to that page's inflated view.
 */
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
