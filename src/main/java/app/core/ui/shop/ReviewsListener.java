package app.core.ui.shop;

import java.util.ArrayList;

/**
 * Receives a page of a product's reviews.
 */
public interface ReviewsListener {
    void showReviews(ArrayList<Review> reviewList);
}
