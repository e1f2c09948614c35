/*
 * Shows the featured products grid. ProductSectionFetcher parses the reply, and this override
 * hands the list to showSection with the grid, its view all control, its title and its shimmer.
 */
package app.core.listeners.ecommerce;

import android.app.Activity;
import android.content.Context;

import com.fennotro.m2recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ui.shop.Product;

/**
 * Fills the shop tab's featured products grid (four cells; view all opens the rest).
 */
public class FeaturedProductsFetcher extends ProductSectionFetcher {

    public FeaturedProductsFetcher(Context context, Activity activity, String url, HashMap<String, String> params, EcommerceFragmentNew fragment, Boolean showProgress) {
        super(context, activity, url, params, fragment, showProgress);
    }

    @Override
    public void showProducts(ArrayList<Product> list) {
        // A max of 4 caps the cells: with 10 products only the first four show, while view all
        // carries all 10.
        showSection(list, fragment.featuredProductsLayout, fragment.glFeaturedProducts, 4, fragment.featuredProductsViewAll, R.string.shop_featured_products, fragment.shimmerFeaturedProductsView);
    }
}
