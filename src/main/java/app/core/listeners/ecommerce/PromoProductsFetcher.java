package app.core.listeners.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennotro.m2recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ui.shop.Product;

/**
 * Fills the shop tab's promoted products row, which has no shimmer or view all and stays hidden
 * until products arrive.
 */
public class PromoProductsFetcher extends ProductSectionFetcher {

    public PromoProductsFetcher(Context context, Activity activity, String url, HashMap<String, String> params, EcommerceFragmentNew fragment, Boolean showProgress) {
        super(context, activity, url, params, fragment, showProgress);
    }

    @Override
    public void showProducts(ArrayList<Product> list) {
        View view = fragment.getView();
        if (view != null) {
            showSection(list, view.findViewById(R.id.promoProductsLayout), (ViewGroup) view.findViewById(R.id.llPromoProducts), list.size(), null, 0, null);
        }
    }
}
