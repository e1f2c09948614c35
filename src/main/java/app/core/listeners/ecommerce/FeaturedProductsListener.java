package app.core.listeners.ecommerce;

/**
 * The shop tab that shows the featured products section; its fetcher fills the tab's views itself.
 */
public interface FeaturedProductsListener {
}
