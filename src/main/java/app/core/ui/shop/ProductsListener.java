package app.core.ui.shop;

import java.util.ArrayList;

/**
 * Receives the products a ProductsRequest fetched.
 */
public interface ProductsListener {
    void showProductDetails(ArrayList<Product> productsList);
}
