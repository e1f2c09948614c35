/*
 * Shows the best sellers row. The shared ProductSectionFetcher parses the reply, and this override
 * passes the parsed list to showSection with the row's views, title and shimmer.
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
 * Fills the shop tab's best sellers row (view all opens them in a grid).
 */
public class BestSellersFetcher extends ProductSectionFetcher {

    public BestSellersFetcher(Context context, Activity activity, String url, HashMap<String, String> params, EcommerceFragmentNew fragment, Boolean showProgress) {
        super(context, activity, url, params, fragment, showProgress);
    }

    @Override
    public void showProducts(ArrayList<Product> list) {
        // max is list.size(), so every returned product gets a cell, unlike the four-cell featured
        // grid.
        showSection(list, fragment.bestSellersLayout, fragment.llBestSellers, list.size(), fragment.bestSellersViewAll, R.string.shop_best_sellers, fragment.shimmerBestSellersView);
    }
}
