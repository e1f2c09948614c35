package app.core.ui.shop;

/**
 * Told the quantity of a product's variant in the cart after a QuantityUpdateTask.
 */
public interface CartListener {
    void updateVariantInfo(Boolean status, String productId, String variantId, String quantity);
}
