/*
 * The server stand-in's shop endpoints: the catalogue of seed-shop.json (slider, categories,
 * flash sale, product lists), and per customer the cart, the wishlist, reviews, orders with their
 * cancellation and returns. Reviews and orders start from the seed and live in store tables.
 */
package com.fennotro.server;

import app.core.TransactionCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * register copies the seeded reviews and orders into store tables, keeps the seed's product list
 * in memory, and binds each endpoint name to a lambda that reads the request and returns a JSON
 * string. Catalogue answers pass each matching product through shown, which copies it and adds the
 * average review rating, the wishlist flag and each variant's cart quantity for the signed-in
 * account. Cart, wishlist, review, order and return handlers find the caller's records through
 * mine and isMine, which compare customer_id with the request's account, so a request without an
 * account sees none. Products are found by variant id through productOf and variant, and amounts
 * come from price, which takes off the percentage discount and rounds to whole units when there is
 * one. Reviews and orders go out in pages of PAGE records from the request's offset.
 */
class ShopApi {
    /** Reviews and orders are sent a page of this many at a time. */
    static final int PAGE = 3;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(ServerStandIn server) {
        Store store = server.store;
        JSONObject seed = store.seed("shop");
        for (String table : new String[]{"reviews", "orders"}) {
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
        server.on("cart_quantity", setQuantity);

        server.on("cart_product", request -> {
            JSONObject product = productOf(products, request.get("product_details_id"));
            if (request.account == null || product == null) {
                return answer(false, "Product not found");
            }
            JSONObject line = cartLine(store, request.account, request.get("product_details_id"));
            return putInCart(store, request.account, variant(product, request.get("product_details_id")), line == null ? 1 : line.getInt("quantity") + 1);
        });

        server.on("cart_list", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            JSONArray cart = new JSONArray(), wishlist = new JSONArray();
            for (JSONObject line : mine(store, "cart", request.account)) {
                JSONObject product = productOf(products, line.getString("product_details_id"));
                cart.put(row(product, variant(product, line.getString("product_details_id"))).put("quantity", line.get("quantity").toString()));
            }
            for (JSONObject wish : mine(store, "wishlist", request.account)) {
                JSONObject product = byId(products, wish.getString("product_id"));
                wishlist.put(row(product, product.getJSONArray("variants").getJSONObject(0)));
            }
            return new JSONObject().put("cart", cart).put("wishlist", wishlist).toString();
        });

        server.on("wishlist", request -> {
            String productId = request.get("product_id");
            if (request.account == null || byId(products, productId) == null) {
                return answer(false, "Product not found");
            }
            store.table("wishlist").removeIf(wish -> isMine(wish, request.account) && wish.optString("product_id").equals(productId));
            if (request.get("action").equals("1")) {
                store.table("wishlist").add(new JSONObject().put("customer_id", request.account.id()).put("product_id", productId));
                return answer(true, "Added to your wishlist");
            }
            return answer(true, "Removed from your wishlist");
        });

        server.on("reviews", request -> {
            JSONArray page = new JSONArray();
            for (JSONObject review : page(reviewsOf(store, request.get("product_id")), request.get("offset"))) {
                page.put(new JSONObject().put("customer_name", review.getString("customer_name")).put("rating", review.getString("rating"))
                        .put("review", review.getString("review")).put("date", review.getString("date")));
            }
            return page.toString();
        });

        server.on("review_summary", request -> new JSONObject().put("total", reviewsOf(store, request.get("product_id")).size()).toString());

        server.on("my_review", request -> {
            JSONObject review = myReview(store, request.account, request.get("product_id"));
            return new JSONObject().put("review_id", review == null ? "" : review.getString("review_id"))
                    .put("rating", review == null ? "" : review.getString("rating"))
                    .put("review", review == null ? "" : review.getString("review"))
                    .put("date", review == null ? "" : review.getString("date")).toString();
        });

        server.on("submit_review", request -> {
            JSONObject review = myReview(store, request.account, request.get("product_id"));
            if (review == null || !review.getString("review_id").equals(request.get("review_id"))) {
                return answer(false, "Review not found");
            }
            BigDecimal rating;
            try {
                rating = new BigDecimal(request.get("rating"));
            } catch (NumberFormatException e) {
                rating = BigDecimal.ZERO;
            }
            if (rating.compareTo(BigDecimal.ONE) < 0 || rating.compareTo(BigDecimal.valueOf(5)) > 0) {
                return answer(false, "Please give a rating of 1 to 5 stars");
            }
            if (request.get("review").trim().isEmpty()) {
                return answer(false, "Please write your review");
            }
            review.put("rating", rating.stripTrailingZeros().toPlainString()).put("review", request.get("review").trim())
                    .put("date", LocalDateTime.now().format(DATE));
            return answer(true, "Your review is saved");
        });

        server.on("orders", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            List<JSONObject> orders = mine(store, "orders", request.account);
            orders.sort((a, b) -> b.optString("order_date").compareTo(a.optString("order_date")));
            JSONArray page = new JSONArray();
            for (JSONObject order : page(orders, request.get("offset"))) {
                page.put(shownOrder(products, order));
            }
            return new JSONObject().put("total", orders.size()).put("orders", page).toString();
        });

        server.on("cancel_order", request -> {
            JSONObject order = order(store, request.account, request.get("order_id"));
            if (order == null) {
                return answer(false, "Order not found");
            }
            String status = order.getString("order_status");
            if (status.equals("Delivered") || status.equals("Cancelled")) {
                return answer(false, "This order is " + status.toLowerCase(Locale.ROOT) + " and can't be cancelled");
            }
            order.put("order_status", "Cancelled");
            return new JSONObject(answer(true, "Your order is cancelled")).put("order_status", "Cancelled").toString();
        });

        server.on("return_order", request -> {
            JSONObject order = order(store, request.account, request.get("order_id"));
            JSONObject line = null;
            JSONArray lines = order == null ? new JSONArray() : order.getJSONArray("products");
            for (int i = 0; i < lines.length(); i++) {
                if (lines.getJSONObject(i).getString("product_details_id").equals(request.get("product_details_id"))) {
                    line = lines.getJSONObject(i);
                }
            }
            if (line == null) {
                return answer(false, "Product not found in this order");
            }
            if (!order.getString("order_status").equals("Delivered")) {
                return answer(false, "Only a delivered order can be returned");
            }
            if (request.get("reason").trim().isEmpty()) {
                return answer(false, "Please give a reason");
            }
            for (JSONObject done : mine(store, "returns", request.account)) {
                if (done.getString("order_id").equals(order.getString("order_id")) && done.getString("product_details_id").equals(line.getString("product_details_id"))) {
                    return answer(false, "A return of this product is already requested");
                }
            }
            JSONObject product = productOf(products, line.getString("product_details_id"));
            store.table("returns").add(new JSONObject().put("customer_id", request.account.id()).put("order_id", order.getString("order_id"))
                    .put("product_details_id", line.getString("product_details_id")).put("reason", request.get("reason").trim())
                    .put("amount", lineAmount(product, line)).put("status", "Requested").put("created_at", LocalDateTime.now().format(DATE)));
            return answer(true, "Your return request is submitted");
        });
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

    /** A cart or wishlist row: the product's image and name and one variant with its price after discount. */
    static JSONObject row(JSONObject product, JSONObject variant) throws JSONException {
        return new JSONObject().put("product_id", product.getString("product_id")).put("product_details_id", variant.getString("product_details_id"))
                .put("name", product.getString("name")).put("image", product.getString("image"))
                .put("variant", variant.getString("size") + " " + variant.getString("unit")).put("price", price(variant).toPlainString());
    }

    /** The unit price after the percentage discount, rounded to whole rupees when discounted, as the app shows it. */
    static BigDecimal price(JSONObject variant) throws JSONException {
        BigDecimal price = new BigDecimal(variant.getString("price")), discount = new BigDecimal(variant.getString("discount"));
        if (discount.signum() > 0) {
            return price.subtract(discount.multiply(price).divide(BigDecimal.valueOf(100))).setScale(0, RoundingMode.HALF_UP);
        }
        return price.stripTrailingZeros();
    }

    static String lineAmount(JSONObject product, JSONObject line) throws JSONException {
        return price(variant(product, line.getString("product_details_id"))).multiply(new BigDecimal(line.getString("quantity"))).toPlainString();
    }

    static JSONObject shownOrder(List<JSONObject> products, JSONObject order) throws JSONException {
        String status = order.getString("order_status");
        JSONArray lines = order.getJSONArray("products"), shown = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = productOf(products, line.getString("product_details_id"));
            String amount = lineAmount(product, line);
            total = total.add(new BigDecimal(amount));
            shown.put(row(product, variant(product, line.getString("product_details_id"))).put("quantity", line.getString("quantity")).put("amount", amount));
        }
        return new JSONObject().put("order_id", order.getString("order_id")).put("order_date", order.getString("order_date"))
                .put("order_status", status).put("amount", total.toPlainString())
                .put("cancellable", status.equals("Delivered") || status.equals("Cancelled") ? "0" : "1")
                .put("returnable", status.equals("Delivered") ? "1" : "0").put("products", shown);
    }

    static JSONObject order(Store store, Store.Account account, String orderId) {
        for (JSONObject order : mine(store, "orders", account)) {
            if (order.optString("order_id").equals(orderId)) {
                return order;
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

    static JSONObject myReview(Store store, Store.Account account, String productId) {
        for (JSONObject review : reviewsOf(store, productId)) {
            if (isMine(review, account)) {
                return review;
            }
        }
        return null;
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

    static List<JSONObject> page(List<JSONObject> all, String offset) {
        int from;
        try {
            from = Math.max(0, Integer.parseInt(offset));
        } catch (NumberFormatException e) {
            from = 0;
        }
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    static JSONObject byId(List<JSONObject> products, String productId) {
        for (JSONObject product : products) {
            if (product.optString("product_id").equals(productId)) {
                return product;
            }
        }
        return null;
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
