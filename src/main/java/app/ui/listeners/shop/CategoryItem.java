package app.ui.listeners.shop;

import java.io.Serializable;

/**
 * A row of the category screens: a category (subCategoryId "-1") or one of its sub-categories.
 * Serializable, so it travels in an Intent.
 */
public class CategoryItem implements Serializable {
    public String categoryId, categoryName, subCategoryId, subCategoryName, imageUrl;

    public CategoryItem(String categoryId, String categoryName, String subCategoryId, String subCategoryName, String imageUrl) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
        this.imageUrl = imageUrl;
    }
}
