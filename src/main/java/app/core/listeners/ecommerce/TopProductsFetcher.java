/*
 * Gives the shared showSection of ProductSectionFetcher the shop tab's top products views and
 * limits. The constructor only forwards its arguments.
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
 * Fills the shop tab's top products grid (four cells; view all opens the rest).
 */
public class TopProductsFetcher extends ProductSectionFetcher {

    public TopProductsFetcher(Context context, Activity activity, String url, HashMap<String, String> params, EcommerceFragmentNew fragment, Boolean showProgress) {
        super(context, activity, url, params, fragment, showProgress);
    }

    @Override
    public void showProducts(ArrayList<Product> list) {
        // These views are read from the fragment's fields, not looked up in its view. The title
        // string and shimmer view passed here are the arguments the promo row leaves null or zero.
        showSection(list, fragment.topProductsLayout, fragment.glTopProducts, 4, fragment.topProductsViewAll, R.string.shop_top_products, fragment.shimmerTopProductsView);
    }
}
