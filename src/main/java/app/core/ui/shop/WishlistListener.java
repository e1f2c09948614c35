package app.core.ui.shop;

/**
 * Told whether a WishlistTask added or removed the product.
 */
public interface WishlistListener {
    void onWishlistUpdated(Boolean status, String productId, Integer action);
}
