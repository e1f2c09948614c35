/*
 * Binds each slider page of the shop tab as the carousel shows it. It finds the page's
 * ivSliderImage and starts the fragment's ImageDownloadTask on SLIDER_IMAGE_PATH joined with that
 * position's image name.
 */
package app.core.fragments;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.m2recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;
import com.jama.carouselview.CarouselViewListener;

import java.util.ArrayList;

import app.core.AppConstants;

/**
 * Binds a slider page of the shop tab: downloads that page's image into it.
 */
public class CarouselPageListener implements CarouselViewListener {
    public final EcommerceFragmentNew fragment;
    public final ArrayList<String> images;

    public CarouselPageListener(EcommerceFragmentNew fragment, ArrayList<String> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public void onBindView(View view, int position) {
        ImageView imageView = view.findViewById(R.id.ivSliderImage);
        // position indexes images directly, so the carousel must not show more pages than images
        // holds, or get throws IndexOutOfBoundsException.
        fragment.new ImageDownloadTask(imageView).execute(AppConstants.SLIDER_IMAGE_PATH + images.get(position));
    }
}
