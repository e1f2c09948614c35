package app.core.listeners.ecommerce;

import java.util.ArrayList;

/**
 * Receives the shop's categories from a CategoriesFetcher.
 */
public interface CategoriesListener {
    void onCategoriesLoaded(ArrayList<CategoryItem> list);
}
