/*
 * Lists all reviews of one product with endless scrolling. Calls follow a fixed order: onCreate
 * asks for the review count, showReviewSummary stores it in totalCount and asks for the first
 * page, and each page arrives in showReviews, which builds the adapter on the first page and
 * appends on later ones. loadedCount, the number of reviews held, is both the offset of the next
 * request and the stop test: paging ends when it equals totalCount.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ui.shop.Review;
import app.core.ui.shop.ReviewCard;
import app.core.ui.shop.ReviewRequestType;
import app.core.ui.shop.ReviewsRequest;
import app.core.ui.shop.ReviewSummaryRequest;
import app.core.ui.shop.ReviewSummaryListener;
import app.core.ui.shop.ReviewsListener;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class ReviewActivity extends AppCompatActivity implements ReviewSummaryListener, ReviewsListener {

    public RecyclerView reviewRecyclerView;
    public MultiViewAdapter reviewAdapter;
    public ListSection<Review> reviewList;
    public ShimmerFrameLayout shimmerFrameLayout;
    public InfiniteLoadingHelper scrollListener;
    public String productId = "";
    /**
     * loadedCount is reset to reviewList.size() after every page; totalCount is set only from the
     * summary.
     */
    public int loadedCount = 0, totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        reviewRecyclerView = findViewById(R.id.rvReview);
        shimmerFrameLayout = findViewById(R.id.shimmer_review_view);

        reviewList = new ListSection<>();

        Intent intent = getIntent();
        // Without the extra no request is made and nothing is loaded.
        if(intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            shimmerFrameLayout.setVisibility(View.VISIBLE);
            reviewRecyclerView.setVisibility(View.GONE);

            // The summary request object is built but sent through ApiRequest2, which receives it
            // as the response handler.
            ReviewSummaryRequest summaryRequest = new ReviewSummaryRequest(ReviewActivity.this, ReviewActivity.this, productId, ReviewActivity.this, Boolean.FALSE);
            // The map carries type SUMMARY and the product id, each passed through
            // AppUtils.encode.
            HashMap<String, String> map = new HashMap<>();
            map.put("type", AppUtils.encode(ReviewRequestType.SUMMARY.toString()));
            map.put("product_id", AppUtils.encode(summaryRequest.productId));
            new ApiRequest2(summaryRequest.context, summaryRequest.activity, ApiEndpoints.REVIEW_SUMMARY_URL, map, summaryRequest, Boolean.FALSE).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The total arrives first; the first page is asked for then.
     */
    @Override
    public void showReviewSummary(int total) {
        totalCount = total;
        loadNextPage();
    }

    /**
     * Results of this request arrive in showReviews, where they are appended. The offset is the
     * number of reviews already held.
     */
    public final void loadNextPage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", AppUtils.encode(productId));
        map.put("offset", AppUtils.encode(String.valueOf(loadedCount)));
        new ReviewsRequest(ReviewActivity.this, ReviewActivity.this, ApiEndpoints.REVIEWS_URL, map, ReviewActivity.this, Boolean.FALSE).execute();
    }

    @Override
    public void showReviews(ArrayList<Review> reviewsList) {
        // A loadedCount of 0 means no page has arrived yet, so the adapter, layout manager and
        // scroll helper are built here; later pages only append. Example: with totalCount 25 and
        // pages of 10, loadedCount goes 10, 20 and 25, and the third page marks all pages loaded.
        if (loadedCount == 0) {
            reviewAdapter = new MultiViewAdapter();
            reviewRecyclerView.setAdapter(reviewAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            reviewRecyclerView.setHasFixedSize(true);
            reviewRecyclerView.setLayoutManager(manager);

            // A fresh section replaces the empty one made in onCreate.
            reviewList = new ListSection<>();
            reviewList.addAll(reviewsList);

            // set review card layout
            reviewAdapter.registerItemBinders(
                    new ReviewCard(ReviewActivity.this, ReviewActivity.this, R.layout.review_1));

            reviewAdapter.addSection(reviewList);
            // The helper asks for more only while fewer reviews are held than the total; its
            // offset argument is not used, as loadNextPage takes loadedCount instead.
            scrollListener = new InfiniteLoadingHelper(reviewRecyclerView, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int offset) {
                    if (reviewList.size() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            reviewAdapter.setInfiniteLoadingHelper(scrollListener);
            // Every kind of change to the items invalidates the item decorations so they are
            // recomputed for the new positions.
            reviewAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // Hands off to the two-argument overload, which also invalidates the
                    // decorations.
                    onItemRangeChanged(positionStart, itemCount);
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    reviewRecyclerView.invalidateItemDecorations();
                }
            });
        } else {
            reviewList.addAll(reviewsList);
            // markCurrentPageLoaded lets the helper fire again at the next scroll to the end;
            // notifyDataSetChanged redraws every row, not only the appended ones.
            scrollListener.markCurrentPageLoaded();
            reviewAdapter.notifyDataSetChanged();
        }

        loadedCount = reviewList.size();
        reviewRecyclerView.setVisibility(View.VISIBLE);
        shimmerFrameLayout.setVisibility(View.GONE);
        // Once the held count equals the total, the helper stops asking for pages; with a total of
        // 0 and an empty first page this happens at once.
        if(loadedCount == totalCount) {
            scrollListener.markAllPagesLoaded();
        }
    }
}
