/*
 * The server stand-in's shop endpoints: the catalogue of seed-shop.json (slider, categories,
 * flash sale, product lists) and per customer the cart. Reviews start from the seed and live in a
 * store table.
 */
package com.fennotro.server;

import app.core.TransactionCodes;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShopApi {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(ServerStandIn server) {
        Store store = server.store;
        JSONObject seed = store.seed("shop");
        for (String table : new String[]{"reviews"}) {
            JSONArray records = seed.optJSONArray(table);
            for (int i = 0; records != null && i < records.length(); i++) {
                store.table(table).add(records.optJSONObject(i));
            }
        }
        List<JSONObject> products = list(seed.optJSONArray("products"));

        server.on("slider", request -> seed.getJSONArray("sliders").toString());

        server.on("categories", request -> seed.getJSONArray("categories").toString());

        server.on("flash_sale", request -> {
            JSONObject sale = seed.getJSONObject("flash_sale");
            JSONArray list = new JSONArray();
            for (JSONObject product : products) {
                if (contains(sale.getJSONArray("products"), product.getString("product_id"))) {
                    list.put(shown(store, product, request.account));
                }
            }
            return new JSONObject().put("end_time", LocalDateTime.now().plusHours(sale.getLong("hours")).format(DATE))
                    .put("products", list).toString();
        });

        server.on("products", request -> {
            String type = request.get("type"), id = request.get("id"), search = request.get("search").trim().toLowerCase(Locale.ROOT);
            JSONArray list = new JSONArray();
            for (JSONObject product : products) {
                boolean match;
                switch (type) {
                    case "DETAILS":
                        match = product.getString("product_id").equals(id);
                        break;
                    case "CATEGORY":
                        match = product.getString("category_id").equals(id);
                        break;
                    case "SUB_CATEGORY":
                        match = product.getString("sub_category_id").equals(id);
                        break;
                    case "SEARCH":
                        match = !search.isEmpty() && (product.getString("name") + " " + product.getString("brand")).toLowerCase(Locale.ROOT).contains(search);
                        break;
                    default:
                        match = contains(product.getJSONArray("sections"), type);
                }
                if (match) {
                    list.put(shown(store, product, request.account));
                }
            }
            return list.toString();
        });

        server.on("user_data", request -> request.account == null || !request.get("type").equals("CART_COUNT")
                ? TransactionCodes.FAILURE.toString()
                : new JSONObject().put("cart_count", mine(store, "cart", request.account).size()).toString());

        ServerStandIn.Endpoint setQuantity = request -> {
            JSONObject product = productOf(products, request.get("product_details_id"));
            if (request.account == null || product == null || !product.getString("product_id").equals(request.get("product_id"))) {
                return answer(false, "Product not found");
            }
            int quantity;
            try {
                quantity = Integer.parseInt(request.get("quantity"));
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            return putInCart(store, request.account, variant(product, request.get("product_details_id")), quantity);
        };
        server.on("cart", setQuantity);
    }

    /** The product as the app is sent it: with its rating and, for the customer, wishlist and cart. */
    static JSONObject shown(Store store, JSONObject product, Store.Account account) throws JSONException {
        JSONObject shown = new JSONObject(product.toString());
        String id = product.getString("product_id");
        double sum = 0;
        List<JSONObject> reviews = reviewsOf(store, id);
        for (JSONObject review : reviews) {
            sum += review.optDouble("rating", 0);
        }
        shown.put("rating", reviews.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / reviews.size()));
        boolean wished = false;
        for (JSONObject wish : mine(store, "wishlist", account)) {
            wished |= wish.optString("product_id").equals(id);
        }
        shown.put("in_wishlist", wished ? "1" : "0");
        JSONArray variants = shown.getJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            JSONObject line = account == null ? null : cartLine(store, account, variants.getJSONObject(i).getString("product_details_id"));
            variants.getJSONObject(i).put("cart_quantity", line == null ? "0" : line.get("quantity").toString());
        }
        return shown;
    }

    static String putInCart(Store store, Store.Account account, JSONObject variant, int quantity) throws JSONException {
        if (quantity < 1) {
            return answer(false, "Please choose a quantity");
        }
        if (quantity > variant.getInt("stock")) {
            return answer(false, "Only " + variant.getInt("stock") + " left in stock");
        }
        JSONObject line = cartLine(store, account, variant.getString("product_details_id"));
        if (line == null) {
            line = new JSONObject().put("customer_id", account.id()).put("product_details_id", variant.getString("product_details_id"));
            store.table("cart").add(line);
        }
        line.put("quantity", quantity);
        return new JSONObject(answer(true, "Your cart is updated")).put("quantity", String.valueOf(quantity)).toString();
    }

    static JSONObject cartLine(Store store, Store.Account account, String variantId) {
        for (JSONObject line : mine(store, "cart", account)) {
            if (line.optString("product_details_id").equals(variantId)) {
                return line;
            }
        }
        return null;
    }

    static List<JSONObject> reviewsOf(Store store, String productId) {
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject review : store.table("reviews")) {
            if (review.optString("product_id").equals(productId)) {
                reviews.add(review);
            }
        }
        return reviews;
    }

    /** The records of a table that belong to the signed-in customer (none without one). */
    static List<JSONObject> mine(Store store, String table, Store.Account account) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject record : store.table(table)) {
            if (isMine(record, account)) {
                records.add(record);
            }
        }
        return records;
    }

    static boolean isMine(JSONObject record, Store.Account account) {
        return account != null && record.optString("customer_id").equals(account.id());
    }

    static JSONObject productOf(List<JSONObject> products, String variantId) {
        for (JSONObject product : products) {
            if (variant(product, variantId) != null) {
                return product;
            }
        }
        return null;
    }

    static JSONObject variant(JSONObject product, String variantId) {
        JSONArray variants = product.optJSONArray("variants");
        for (int i = 0; variants != null && i < variants.length(); i++) {
            if (variants.optJSONObject(i).optString("product_details_id").equals(variantId)) {
                return variants.optJSONObject(i);
            }
        }
        return null;
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    static String answer(boolean done, String message) throws JSONException {
        return new JSONObject().put("status", (done ? TransactionCodes.SUCCESS : TransactionCodes.FAILURE).toString()).put("message", message).toString();
    }
}
