package app.core.ui.shop;

/**
 * Receives the customer's own review of a product; an empty reviewId when there is none.
 */
public interface MyReviewListener {
    void showYourReview(String reviewId, String rating, String review, String date);
}
