package app.core.listeners.ecommerce;

/**
 * The shop tab that shows the promoted products section; its fetcher fills the tab's views itself.
 */
public interface PromoProductsListener {
}
