package app.core.ui.shop;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One size of a product (its product_details_id), with its price, percentage discount and the
 * quantity of it in the customer's cart.
 */
public class ProductVariant implements Serializable {
    public String id, size, unit, price, discount, cartQuantity;

    public ProductVariant(JSONObject object) throws JSONException {
        id = object.getString("product_details_id");
        size = object.getString("size");
        unit = object.getString("unit");
        price = object.getString("price");
        discount = object.getString("discount");
        cartQuantity = object.getString("cart_quantity");
    }

    /** The price after the percentage discount, rounded to whole units as the details screen does. */
    public String discountedPrice() {
        try {
            BigDecimal actual = new BigDecimal(price);
            BigDecimal off = new BigDecimal(discount);
            if (off.compareTo(BigDecimal.ZERO) > 0) {
                return actual.subtract(off.multiply(actual).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).toPlainString();
            }
            return actual.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return price;
        }
    }
}
