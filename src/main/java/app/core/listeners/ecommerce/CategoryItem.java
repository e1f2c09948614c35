package app.core.listeners.ecommerce;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop category with its image URL and sub-categories; an id of "0" marks a blank grid cell.
 * Serializable, so the list travels in an Intent.
 */
public class CategoryItem implements Serializable {
    public String id, name, imageUrl;
    public ArrayList<app.ui.listeners.shop.CategoryItem> subCategories = new ArrayList<>();

    public CategoryItem(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
