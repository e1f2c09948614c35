/*
 * Turns the categories reply into CategoryItem objects for the listener. onResponse expects a JSON
 * array in which each entry gives an id, a name, an image name and a sub_categories array. Each
 * sub-category becomes an app.ui.listeners.shop.CategoryItem child that carries its parent's id
 * and name. The class has no send method of its own; it acts as the ResponseListener of a request
 * built with it.
 */
package app.core.listeners.ecommerce;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.ApiEndpoints;
import app.core.ResponseListener;

/**
 * Reads the categoriesUrl reply, each category with its sub-categories, and hands the list to the
 * listener.
 */
public class CategoriesFetcher implements ResponseListener {
    public Context context;
    public Activity activity;
    public CategoriesListener listener;
    public Boolean showProgress;

    public CategoriesFetcher(Context context, Activity activity, CategoriesListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                ArrayList<CategoryItem> list = new ArrayList<>();
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Image names are appended to IMAGE_BASE_URL as they arrive, without any check
                    // or encoding.
                    CategoryItem item = new CategoryItem(object.getString("category_id"), object.getString("category_name"), ApiEndpoints.IMAGE_BASE_URL + object.getString("category_image"));
                    JSONArray subCategories = object.getJSONArray("sub_categories");
                    for (int j = 0; j < subCategories.length(); j++) {
                        JSONObject sub = subCategories.getJSONObject(j);
                        item.subCategories.add(new app.ui.listeners.shop.CategoryItem(item.id, item.name, sub.getString("sub_category_id"), sub.getString("sub_category_name"), ApiEndpoints.IMAGE_BASE_URL + sub.getString("sub_category_image")));
                    }
                    list.add(item);
                }
                // A malformed entry or a missing key throws JSONException before this line is
                // reached. The listener therefore gets either the complete list or nothing, and an
                // empty array gives an empty list.
                listener.onCategoriesLoaded(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
