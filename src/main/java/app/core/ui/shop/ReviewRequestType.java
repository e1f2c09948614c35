package app.core.ui.shop;

/**
 * The "type" of a REVIEW_SUMMARY_URL request.
 */
public enum ReviewRequestType {
    SUMMARY
}
