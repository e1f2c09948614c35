package app.core.listeners.ecommerce;

/**
 * The shop tab that shows the top products section; its fetcher fills the tab's views itself.
 */
public interface TopProductsListener {
}
