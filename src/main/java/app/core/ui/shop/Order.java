package app.core.ui.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of the customer's orders, with whether it can still be cancelled or its products returned.
 * Serializable, so it travels in an Intent.
 */
public class Order implements Serializable {
    public String id, date, status, amount;
    public Boolean cancellable, returnable;
    public ArrayList<OrderProduct> products = new ArrayList<>();

    public Order(JSONObject object) throws JSONException {
        id = object.getString("order_id");
        date = object.getString("order_date");
        status = object.getString("order_status");
        amount = object.getString("amount");
        cancellable = object.getString("cancellable").equals("1");
        returnable = object.getString("returnable").equals("1");
        JSONArray array = object.getJSONArray("products");
        for (int i = 0; i < array.length(); i++) {
            products.add(new OrderProduct(array.getJSONObject(i)));
        }
    }
}
