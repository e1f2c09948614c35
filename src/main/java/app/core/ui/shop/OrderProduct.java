package app.core.ui.shop;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import app.core.ApiEndpoints;

/**
 * A product line of an order: the variant bought, how many and for what amount.
 */
public class OrderProduct implements Serializable {
    public String productId, productDetailsId, name, variant, image, quantity, amount;

    public OrderProduct(JSONObject object) throws JSONException {
        productId = object.getString("product_id");
        productDetailsId = object.getString("product_details_id");
        name = object.getString("name");
        variant = object.getString("variant");
        image = ApiEndpoints.IMAGE_BASE_URL + object.getString("image");
        quantity = object.getString("quantity");
        amount = object.getString("amount");
    }
}
