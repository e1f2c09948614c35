package app.core.ui.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import app.core.ApiEndpoints;

/**
 * A product as PRODUCTS_URL lists it. Serializable, so a list of them travels in an Intent.
 */
public class Product implements Serializable {
    public String id, name, brand, image, rating, description;
    public Boolean inWishlist;
    public ArrayList<ProductVariant> variants = new ArrayList<>();

    public Product(JSONObject object) throws JSONException {
        id = object.getString("product_id");
        name = object.getString("name");
        brand = object.getString("brand");
        image = ApiEndpoints.IMAGE_BASE_URL + object.getString("image");
        rating = object.getString("rating");
        description = object.getString("description");
        inWishlist = object.getString("in_wishlist").equals("1");
        JSONArray array = object.getJSONArray("variants");
        for (int i = 0; i < array.length(); i++) {
            variants.add(new ProductVariant(array.getJSONObject(i)));
        }
    }

    /** The products of a reply that is a JSON array of them. */
    public static ArrayList<Product> parseList(String response) throws JSONException {
        ArrayList<Product> list = new ArrayList<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Product(array.getJSONObject(i)));
        }
        return list;
    }
}
