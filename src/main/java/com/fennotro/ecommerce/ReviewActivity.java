package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.util.ApiRequest;
import app.core.AppUtils;
import app.core.ui.shop.Review;
import app.core.ui.shop.ReviewCard;
import app.core.ui.shop.ReviewRequestType;
import app.core.ui.shop.ReviewsRequest;
import app.core.ui.shop.ReviewSummaryRequest;
import app.core.ui.shop.ReviewSummaryListener;
import app.core.ui.shop.ReviewsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import k.a.d_2;
import k.a.e_2;
import k.a.i.a_2;

/**
 * Full review list for one product. The summary is requested first, then review pages arrive in
 * showReviews.
 */
public class ReviewActivity extends AppCompatActivity implements ReviewSummaryListener, ReviewsListener {

    public RecyclerView reviewRecyclerView;
    public e_2 reviewAdapter;
    public d_2<Review> reviewList;
    public ShimmerFrameLayout shimmerFrameLayout;
    public a_2 scrollListener;
    public String productId = "";
    /**
     * loadedCount == 0 marks that no page has been shown yet, which makes showReviews build the
     * list from scratch.
     */
    public int loadedCount = 0, totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().s(R.string.ratings_and_reviews);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        reviewRecyclerView = findViewById(R.id.rvReview);
        shimmerFrameLayout = findViewById(R.id.shimmer_review_view);

        reviewList = new d_2<>();

        Intent intent = getIntent();
        if(intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            shimmerFrameLayout.setVisibility(View.VISIBLE);
            reviewRecyclerView.setVisibility(View.GONE);

            // The summary request object is built but sent through ApiRequest, which receives it
            // as the response handler.
            ReviewSummaryRequest summaryRequest = new ReviewSummaryRequest(ReviewActivity.this, ReviewActivity.this, productId, ReviewActivity.this, Boolean.FALSE);
            HashMap<String, String> map = new HashMap<>();
            map.put("type", AppUtils.encode(ReviewRequestType.SUMMARY.toString()));
            map.put("product_id", AppUtils.encode(summaryRequest.productId));
            Context context = summaryRequest.context;
            Activity activity = summaryRequest.activity;
            new ApiRequest(context, activity, ApiEndpoints.REVIEW_SUMMARY_URL, map, summaryRequest, Boolean.FALSE).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Results of this request arrive in showReviews, where they are appended.
     */
    public final void loadNextPage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", AppUtils.encode(productId));
        map.put("offset", AppUtils.encode(String.valueOf(0)));
        new ReviewsRequest(ReviewActivity.this, ReviewActivity.this, ApiEndpoints.REVIEWS_URL, map, ReviewActivity.this, Boolean.FALSE).execute();
    }

    @Override
    public void showReviews(ArrayList<Review> reviewsList) {
        // The first page builds the adapter, layout and scroll listener. Later pages only append
        // to the existing list.
        if (loadedCount == 0) {
            reviewAdapter = new e_2();
            reviewRecyclerView.setAdapter(reviewAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false);
            reviewRecyclerView.setHasFixedSize(true);
            reviewRecyclerView.setLayoutManager(manager);

            reviewList = new d_2<>();
            reviewList.k(reviewsList);

            // set review card layout
            Collections.addAll(reviewAdapter.d,
                    new ReviewCard(ReviewActivity.this, ReviewActivity.this, R.layout.review_1));

            reviewAdapter.h(reviewList);
            scrollListener = new a_2(reviewRecyclerView, R.layout.item_loading) {
                @Override
                public void c(int offset) {
                    // Another page is requested only while fewer reviews are held than totalCount.
                    if (reviewList.l() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            reviewAdapter.k(scrollListener);
            reviewAdapter.a.registerObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void a() {
                    reviewRecyclerView.P();
                }

                @Override
                public void b(int positionStart, int itemCount) {
                    reviewRecyclerView.P();
                }

                @Override
                public void c(int positionStart, int itemCount, Object payload) {
                    b(positionStart, itemCount);
                    reviewRecyclerView.P();
                }

                @Override
                public void d(int positionStart, int itemCount) {
                    reviewRecyclerView.P();
                }

                @Override
                public void e(int fromPosition, int toPosition) {
                    reviewRecyclerView.P();
                }
            });
        } else {
            // Appends the new page to the reviews already held.
            reviewList.k(reviewsList);
            scrollListener.b();
            reviewAdapter.a.b();
        }

        // Counts every review held so far. Both the first-page branch and the paging check depend
        // on this value.
        loadedCount = reviewList.l();
        reviewRecyclerView.setVisibility(View.VISIBLE);
        shimmerFrameLayout.setVisibility(View.GONE);
        // Compared for equality only, so loadedCount must reach totalCount exactly for this to
        // run.
        if(loadedCount == totalCount) {
            scrollListener.a();
        }
    }
}
