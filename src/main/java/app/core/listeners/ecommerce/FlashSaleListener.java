package app.core.listeners.ecommerce;

/**
 * The shop tab that shows the flash sale section; its fetcher fills the tab's views itself.
 */
public interface FlashSaleListener {
}
