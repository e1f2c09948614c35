package app.core.listeners.ecommerce;

/**
 * The shop tab that shows the best sellers section; its fetcher fills the tab's views itself.
 */
public interface BestSellersListener {
}
