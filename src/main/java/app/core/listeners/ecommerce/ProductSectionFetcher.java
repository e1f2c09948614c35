package app.core.listeners.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.m2recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ui.shop.Product;

/**
 * Receives one product section of the shop tab (a PRODUCTS_URL reply, a JSON array of products)
 * and fills the tab's views for it, once the tab is still attached.
 */
public abstract class ProductSectionFetcher implements ResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public EcommerceFragmentNew fragment;
    public Boolean showProgress;

    public ProductSectionFetcher(Context context, Activity activity, String url, HashMap<String, String> params, EcommerceFragmentNew fragment, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    public abstract void showProducts(ArrayList<Product> list);

    @Override
    public void onResponse(String response, boolean error) {
        if (!error && fragment.context != null) {
            try {
                showProducts(Product.parseList(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the section when the list is empty; otherwise fills the container with up to max
     * cells, lets "view all" (when there is one) open the whole list, and swaps the shimmer (when
     * there is one) for the container.
     */
    public final void showSection(ArrayList<Product> list, View section, ViewGroup container, int max, View viewAll, int titleRes, View shimmer) {
        if (list.size() <= 0) {
            section.setVisibility(View.GONE);
            return;
        }
        section.setVisibility(View.VISIBLE);
        addProductViews(activity, container, list, max);
        if (viewAll != null) {
            setViewAll(activity, viewAll, activity.getResources().getString(titleRes), list);
        }
        if (shimmer != null) {
            shimmer.setVisibility(View.GONE);
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Puts a cell (image, name, price) per product, at most max, into the container; a cell opens
     * the product's details. In a GridLayout the cells share the columns equally.
     */
    public static void addProductViews(final Activity activity, ViewGroup container, ArrayList<Product> list, int max) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < list.size() && i < max; i++) {
            final Product product = list.get(i);
            View view = inflater.inflate(R.layout.product_view, container, false);
            ((TextView) view.findViewById(R.id.tvProductName)).setText(product.name);
            if (product.variants.size() > 0) {
                ((TextView) view.findViewById(R.id.tvAmount)).setText(activity.getResources().getString(R.string.shop_price, product.variants.get(0).discountedPrice()));
            }
            AppUtils.loadImage(activity, (ImageView) view.findViewById(R.id.ivProductImage), product.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProductDetailsActivity.class);
                    intent.putExtra("ProductID", product.id);
                    activity.startActivity(intent);
                }
            });
            if (container instanceof GridLayout) {
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                layoutParams.width = 0;
                view.setLayoutParams(layoutParams);
            }
            container.addView(view);
        }
    }

    /** Makes the view open ProductsActivity with the title and the whole list. */
    public static void setViewAll(final Activity activity, View viewAll, final String title, final ArrayList<Product> list) {
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductsActivity.class);
                intent.putExtra("Title", title);
                intent.putExtra("ProductList", list);
                activity.startActivity(intent);
            }
        });
    }
}
