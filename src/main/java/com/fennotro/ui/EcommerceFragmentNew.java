/*
 * Builds the shop home screen: onCreateView inflates the layout, shows a shimmer placeholder for
 * each section and sends one request per section, and listener callbacks later replace each
 * placeholder with real content. Slider results come back to onResponse and categories to
 * onCategoriesLoaded. The flash sale, top, best seller, featured and promo requests hand their
 * replies to fetchers that report through the listener interfaces this class implements. The
 * callbacks shown here check the context field, set in onAttach and cleared in onDetach, so a
 * reply arriving after detach changes no views. The options menu draws the cart icon from a badge
 * layout using cartCount, and onResume asks for the cart count again through UserDataFetcher.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.navigation.NavigationView;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.fragments.CarouselPageListener;
import app.core.fragments.CategoryClickListener;
import app.core.fragments.CategoryLayoutListener;
import app.core.fragments.CategoryViewAllListener;
import app.core.listeners.ecommerce.BalanceType;
import app.core.listeners.ecommerce.BestSellersFetcher;
import app.core.listeners.ecommerce.BestSellersListener;
import app.core.listeners.ecommerce.CategoriesFetcher;
import app.core.listeners.ecommerce.CategoriesListener;
import app.core.listeners.ecommerce.CategoryItem;
import app.core.listeners.ecommerce.FeaturedProductsFetcher;
import app.core.listeners.ecommerce.FeaturedProductsListener;
import app.core.listeners.ecommerce.FlashSaleFetcher;
import app.core.listeners.ecommerce.FlashSaleListener;
import app.core.listeners.ecommerce.PromoProductsFetcher;
import app.core.listeners.ecommerce.PromoProductsListener;
import app.core.listeners.ecommerce.SliderListener;
import app.core.listeners.ecommerce.TopProductsFetcher;
import app.core.listeners.ecommerce.TopProductsListener;
import app.core.listeners.ecommerce.UserDataFetcher;
import app.core.ui.shop.ProductRequestType;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommerceFragmentNew extends Fragment implements ResponseListener, CategoriesListener, FlashSaleListener, TopProductsListener, BestSellersListener, FeaturedProductsListener, PromoProductsListener, SliderListener {

    public Context context;
    public CarouselView carouselView;
    public LinearLayout categoriesLayout, flashSaleLayout, llFlashSale, topProductsLayout, bestSellersLayout, llBestSellers, featuredProductsLayout;
    public RoundRectView categoryViewAll, topProductsViewAll, bestSellersViewAll, featuredProductsViewAll;
    public GridLayout glCategories, glTopProducts, glFeaturedProducts;
    public CountdownView countdownView;
    public ShimmerFrameLayout shimmerSliderLayout, shimmerCategoriesLayout, shimmerFlashView, shimmerTopProductsView, shimmerBestSellersView, shimmerFeaturedProductsView;

    /**
     * Read only when onCreateOptionsMenu builds the cart icon; zero hides the badge counter, so a
     * new value shows only when the menu is built again.
     */
    public int cartCount = 0;

    @SuppressLint("WrongConstant, InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);
        // Throws NullPointerException when the fragment has no activity; the drawer and navigation
        // view used next are static fields on HomeActivity, not reached through this reference.
        Objects.requireNonNull((HomeActivity) getActivity());
        // Unlocks the shared drawer so it can be swiped open on this screen.
        HomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        carouselView = view.findViewById(R.id.carouselView);
        categoriesLayout = view.findViewById(R.id.categoriesLayout);
        categoryViewAll = view.findViewById(R.id.categoryViewAll);
        glCategories = view.findViewById(R.id.glCategories);

        flashSaleLayout = view.findViewById(R.id.flashSaleLayout);
        countdownView = view.findViewById(R.id.countdownView);
        llFlashSale = view.findViewById(R.id.llFlashSale);

        topProductsLayout = view.findViewById(R.id.topProductsLayout);
        topProductsViewAll = view.findViewById(R.id.topProductsViewAll);
        glTopProducts = view.findViewById(R.id.glTopProducts);

        bestSellersLayout = view.findViewById(R.id.bestSellersLayout);
        llBestSellers = view.findViewById(R.id.llBestSellers);
        bestSellersViewAll = view.findViewById(R.id.bestSellersViewAll);

        featuredProductsLayout = view.findViewById(R.id.featuredProductsLayout);
        featuredProductsViewAll = view.findViewById(R.id.featuredProductsViewAll);
        glFeaturedProducts = view.findViewById(R.id.glFeaturedProducts);

        shimmerSliderLayout = view.findViewById(R.id.shimmer_slider_layout);
        shimmerCategoriesLayout = view.findViewById(R.id.shimmer_categories_layout);
        shimmerFlashView = view.findViewById(R.id.shimmer_flash_view);
        shimmerTopProductsView = view.findViewById(R.id.shimmer_top_products_view);
        shimmerBestSellersView = view.findViewById(R.id.shimmer_best_sellers_view);
        shimmerFeaturedProductsView = view.findViewById(R.id.shimmer_featured_products_view);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        // Replaces the listener on the shared navigation view; returning false means a tapped
        // drawer item is not shown as selected and nothing else happens.
        HomeActivity.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return false;
            }
        });

        // Each section follows the same pattern: show its shimmer, hide its content view and send
        // its request; the matching callback reverses the two visibilities once data arrives.
        shimmerSliderLayout.setVisibility(View.VISIBLE);
        carouselView.setVisibility(View.GONE);
        // The slider reply goes straight to this fragment's onResponse rather than through a
        // fetcher.
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.sliderUrl, new HashMap<>(), this, false).send();

        // CategoriesFetcher parses the reply and passes the items to onCategoriesLoaded.
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.categoriesUrl, new HashMap<>(), new CategoriesFetcher(requireContext(), requireActivity(), this, false), false).send();
        shimmerCategoriesLayout.setVisibility(View.VISIBLE);
        glCategories.setVisibility(View.GONE);

        // Unlike the other sections, FlashSaleFetcher sends its own request through fetch()
        // instead of being wrapped in an ApiRequest2.
        new FlashSaleFetcher(requireContext(), requireActivity(), ApiEndpoints.flashSaleUrl, new HashMap<>(), this, false).fetch();
        shimmerFlashView.setVisibility(View.VISIBLE);
        llFlashSale.setVisibility(View.GONE);

        // The "type" value picks which product list the shared products endpoint returns. Each
        // request gets its own params because the variable is reassigned, not cleared.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", AppUtils.encode(ProductRequestType.TOP.toString()));
        // The fetcher and the request that wraps it hold the same URL and the same params map
        // object.
        TopProductsFetcher topProductsFetcher = new TopProductsFetcher(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, this, false);
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, topProductsFetcher, false).send();
        shimmerTopProductsView.setVisibility(View.VISIBLE);
        glTopProducts.setVisibility(View.GONE);

        params = new HashMap<>();
        params.put("type", AppUtils.encode(ProductRequestType.BEST_SELLERS.toString()));
        BestSellersFetcher bestSellersFetcher = new BestSellersFetcher(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, this, false);
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, bestSellersFetcher, false).send();
        shimmerBestSellersView.setVisibility(View.VISIBLE);
        llBestSellers.setVisibility(View.GONE);

        params = new HashMap<>();
        params.put("type", AppUtils.encode(ProductRequestType.FEATURED.toString()));
        FeaturedProductsFetcher featuredProductsFetcher = new FeaturedProductsFetcher(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, this, false);
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, featuredProductsFetcher, false).send();
        shimmerFeaturedProductsView.setVisibility(View.VISIBLE);
        glFeaturedProducts.setVisibility(View.GONE);

        params = new HashMap<>();
        params.put("type", AppUtils.encode(ProductRequestType.PROMO.toString()));
        // No shimmer or content view is toggled for promo products here; the result goes only to
        // this fragment's PromoProductsListener callback.
        PromoProductsFetcher promoProductsFetcher = new PromoProductsFetcher(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, this, false);
        new ApiRequest2(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, params, promoProductsFetcher, false).send();
        return view;
    }

    /**
     * Expects a JSON array of objects, each with a slider_image string; three objects, for
     * example, give a carousel of size 3 whose pages CarouselPageListener draws from the URL list.
     */
    @Override
    public void onResponse(String response, boolean error) {
        // A failed request changes nothing, so the slider shimmer stays visible.
        if (!error) {
            if (context != null) {
                try {
                    JSONArray array = new JSONArray(response);
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String imageUrl = object.getString("slider_image");
                        images.add(imageUrl);
                    }

                    // An empty array leaves the carousel unconfigured, but the lines after the try
                    // block still hide the shimmer and show the carousel.
                    if (images.size() > 0) {
                        carouselView.setSize(images.size());
                        carouselView.setCarouselViewListener(new CarouselPageListener(this, images));
                        carouselView.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shimmerSliderLayout.setVisibility(View.GONE);
                carouselView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lays categories out in rows of three, at most two rows: with six or more items only the
     * first six get cells, and fewer are padded with placeholders up to the next multiple of
     * three; for example 4 items give 3 - (4 % 3) = 2 placeholders and 6 cells, while 3 items need
     * none.
     */
    @Override
    public void onCategoriesLoaded(ArrayList<CategoryItem> list) {
        if (context != null) {
            // With no categories the whole section is hidden.
            if (list.size() <= 0) {
                categoriesLayout.setVisibility(View.GONE);
            } else {
                int cellCount = list.size();
                if (list.size() >= 6) {
                    cellCount = 6;
                } else {
                    if (cellCount % 3 != 0) {
                        int count = 3 - (cellCount % 3);

                        for (int i = 0; i < count; i++) {
                            // Placeholders use id "0" and are added to the passed list itself, so
                            // the view-all listener below receives them too.
                            list.add(new CategoryItem("0", "", ""));
                        }

                        cellCount = list.size();
                    }
                }

                // Clears earlier cells so a repeated callback does not stack duplicates.
                glCategories.removeAllViews();

                for (int i = 0; i < cellCount; i++) {
                    @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);
                    ImageView ivCategoryImage = view.findViewById(R.id.ivCategoryImage);
                    TextView tvCategoryName = view.findViewById(R.id.tvCategoryName);

                    CategoryItem item = list.get(i);

                    tvCategoryName.setText(item.name);
                    AppUtils.loadImage(requireContext(), ivCategoryImage, item.imageUrl);

                    if (item.id.equals("0")) {
                        // INVISIBLE rather than GONE keeps the placeholder in its grid cell, so
                        // the real items keep their positions.
                        view.setVisibility(View.INVISIBLE);
                    }

                    view.setOnClickListener(new CategoryClickListener(this, item));
                    glCategories.addView(view);
                }

                glCategories.getViewTreeObserver().addOnGlobalLayoutListener(new CategoryLayoutListener(this));

                // The view-all listener gets the whole list, including any items past the sixth
                // that the grid leaves out.
                categoryViewAll.setOnClickListener(new CategoryViewAllListener(this, list));

                shimmerCategoriesLayout.setVisibility(View.GONE);
                glCategories.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the drawer, search and cart items and then returns whatever the superclass returns,
     * even for an item handled here.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miMenu:
                DrawerLayout drawer = HomeActivity.drawerLayout;
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // throws IllegalArgumentException when no drawer has this gravity
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.miSearch:
                Intent intent = new Intent(requireContext(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.miCart:
                Intent cartIntent = new Intent(requireContext(), CartActivity.class);
                startActivity(cartIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu before this screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.ecommerce_menu, menu);

        // The cart icon is drawn as a bitmap: the badge layout is inflated off-screen, measured,
        // laid out, drawn into its drawing cache and copied into a BitmapDrawable that becomes the
        // item's icon.
        MenuItem item = menu.findItem(R.id.miCart);
        LayoutInflater menuInflater = LayoutInflater.from(requireContext());
        Context context = requireContext();
        View actionView = menuInflater.inflate(R.layout.badge_icon_layout, null);
        ImageView iconBadge = actionView.findViewById(R.id.icon_badge);
        iconBadge.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        // Zero hides the counter panel; any other value, negative ones included, is shown as text.
        if (cartCount == 0) {
            actionView.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
        } else {
            ((TextView) actionView.findViewById(R.id.count)).setText(cartCount + "");
        }
        // UNSPECIFIED lets the view take its content size; without measure and layout it would
        // have zero size and leave nothing in the cache to copy.
        actionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        actionView.layout(0, 0, actionView.getMeasuredWidth(), actionView.getMeasuredHeight());

        actionView.setDrawingCacheEnabled(true);
        actionView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache is copied before it is switched off, so the icon keeps its own bitmap.
        Bitmap bitmap = Bitmap.createBitmap(actionView.getDrawingCache());
        actionView.setDrawingCacheEnabled(false);

        item.setIcon(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * Downloads the first URL off the main thread and puts the result in imageView. A failed
     * download or decode sets a null bitmap, which clears the image.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            // Only the first URL is used; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException here.
            String url = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream on success and on failure; any exception, a
            // malformed URL included, leaves bitmap null.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, so the view can be set directly.
            this.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The cart count is requested again on every resume, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The fetcher reports to this fragment, and its own context and activity fields are reused
        // for the request.
        UserDataFetcher userDataFetcher = new UserDataFetcher(requireContext(), requireActivity(), this, false);
        HashMap<String, String> params = new HashMap<>();
        // The encoded CART_COUNT type selects what the user data endpoint returns.
        params.put("type", AppUtils.encode(BalanceType.CART_COUNT.toString()));
        new ApiRequest2(userDataFetcher.context, userDataFetcher.activity, ApiEndpoints.userDataUrl, params, userDataFetcher, false).send();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored so the response callbacks can tell whether the fragment is still attached before
        // they touch views.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after this see null and change no views.
        context = null;
    }
}
