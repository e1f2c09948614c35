package app.core.ui.shop;

/**
 * Told how many reviews a product has.
 */
public interface ReviewSummaryListener {
    void showReviewSummary(int total);
}
