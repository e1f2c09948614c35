/*
 * Fetches the flash sale from the given url with its params through ApiRequest2 and fills the shop
 * tab's flash sale row. fetch sends the request. onResponse parses the products and the end time,
 * then either hides the section or adds a cell for every product and starts the countdown. The
 * fragment's views are written directly, so they must exist by the time the reply arrives.
 */
package app.core.listeners.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennotro.ui.EcommerceFragmentNew;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiRequest2;
import app.core.ResponseListener;
import app.core.ui.shop.Product;

/**
 * Asks for the flash sale and fills the shop tab's flash sale row, counting down to its end
 * ("end_time", "yyyy-MM-dd HH:mm:ss"). A sale without products, or already over, hides the
 * section.
 */
public class FlashSaleFetcher implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public EcommerceFragmentNew fragment;
    public Boolean showProgress;

    public FlashSaleFetcher(Context context, Activity activity, String url, HashMap<String, String> params, EcommerceFragmentNew fragment, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    public void fetch() {
        new ApiRequest2(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // A null fragment.context is treated as the tab being detached, and the reply is dropped.
        if (!error && fragment.context != null) {
            try {
                JSONObject object = new JSONObject(response);
                ArrayList<Product> list = Product.parseList(object.getJSONArray("products").toString());
                // This gives the milliseconds left: an end_time one hour past the device clock
                // gives 3600000. The time is read in the device's default time zone.
                long remaining = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(object.getString("end_time")).getTime() - System.currentTimeMillis();
                if (list.size() <= 0 || remaining <= 0) {
                    fragment.flashSaleLayout.setVisibility(View.GONE);
                } else {
                    ProductSectionFetcher.addProductViews(activity, fragment.llFlashSale, list, list.size());
                    fragment.countdownView.start(remaining);
                    fragment.shimmerFlashView.setVisibility(View.GONE);
                    fragment.llFlashSale.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
