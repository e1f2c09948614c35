/*
 * The server stand-in's in-memory state: the accounts, and per area the seed data from its
 * seed-<area>.json file and the records the endpoints write (recharges, requests, orders...).
 */
package com.fennotro.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    /** A customer account: its fields as the seed gives them, plus the session token. */
    public static class Account {
        public final JSONObject data;
        public String token = "";

        Account(JSONObject data) {
            this.data = data;
        }

        public String get(String key) {
            return data.optString(key, "");
        }

        public void put(String key, Object value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public String id() {
            return get("customer_id");
        }

        public double balance() {
            return data.optDouble("balance", 0);
        }

        public void setBalance(double balance) {
            put("balance", String.format(java.util.Locale.US, "%.2f", balance));
        }
    }

    public final List<Account> accounts = new ArrayList<>();
    private final Map<String, JSONObject> seeds = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();

    static Store seeded() throws IOException {
        Store store = new Store();
        JSONArray accounts = store.seed("account").optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            store.accounts.add(new Account(accounts.optJSONObject(i)));
        }
        return store;
    }

    /** The seed data of an area, read once from seed-<area>.json. */
    public JSONObject seed(String area) {
        return seeds.computeIfAbsent(area, name -> {
            try (InputStream in = Store.class.getResourceAsStream("seed-" + name + ".json")) {
                return in == null ? new JSONObject() : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("seed-" + name + ".json", e);
            }
        });
    }

    /** Records an area keeps, such as "recharges"; empty at start. */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    public Account byMobile(String mobile) {
        for (Account account : accounts) {
            if (account.get("mobile").equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    public Account byId(String customerId) {
        for (Account account : accounts) {
            if (account.id().equals(customerId)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose id and session token a request carries, or null. */
    public Account session(String customerId, String token) {
        Account account = byId(customerId == null ? "" : customerId);
        return account != null && !account.token.isEmpty() && account.token.equals(token) ? account : null;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new account with the next free id. */
    public Account addAccount(JSONObject data) {
        int next = 1;
        for (Account account : accounts) {
            next = Math.max(next, Integer.parseInt(account.id()) + 1);
        }
        Account account = new Account(data);
        account.put("customer_id", String.valueOf(next));
        accounts.add(account);
        return account;
    }
}
