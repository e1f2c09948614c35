package app.core.ui.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A customer's review of a product; the date is "yyyy-MM-dd HH:mm:ss".
 */
public class Review {
    public String customerName, rating, comment, date;

    public Review(JSONObject object) throws JSONException {
        customerName = object.getString("customer_name");
        rating = object.getString("rating");
        comment = object.getString("review");
        date = object.getString("date");
    }

    /** The reviews of a reply that is a JSON array of them. */
    public static ArrayList<Review> parseList(String response) throws JSONException {
        ArrayList<Review> list = new ArrayList<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Review(array.getJSONObject(i)));
        }
        return list;
    }
}
