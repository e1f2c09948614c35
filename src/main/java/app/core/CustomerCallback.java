package app.core;

/**
 * Told when CustomerDetailsFetcher has put fresh details into AppUtils.customerDetails.
 */
public interface CustomerCallback {
    void onCustomerFetched(Boolean status);
}
