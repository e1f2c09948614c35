package app.core.ui.shop;

/**
 * The "type" of a PRODUCTS_URL request: a shop-tab section, one product's details, a category's
 * or sub-category's products (by "id") or a search (by "search").
 */
public enum ProductRequestType {
    BEST_SELLERS, PROMO, FEATURED, TOP, DETAILS, CATEGORY, SUB_CATEGORY, SEARCH
}
