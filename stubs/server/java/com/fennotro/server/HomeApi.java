/*
 * The server stand-in's home-screen endpoints: balance, dashboard, recharge summary, customer
 * details, add-money options, the FAQ, WhatsApp support and the app's foreground/background
 * pings.
 */
package com.fennotro.server;

import app.core.TransactionCodes;
import app.core.TransactionStatus;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {

    static void register(ServerStandIn server) {
        Store store = server.store;
        JSONObject seed = store.seed("account");

        server.on("balance", request -> request.account == null ? TransactionCodes.FAILURE.toString()
                : new JSONObject().put("balance", request.account.get("balance")).toString());

        server.on("dashboard", request -> {
            Store.Account account = request.account;
            if (account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            JSONObject details = new JSONObject();
            for (String key : new String[]{"first_name", "last_name", "customer_display_id", "mobile", "customer_type", "email", "money_transfer_status", "aeps_status"}) {
                details.put(key, account.get(key));
            }
            JSONArray services = account.data.optJSONArray("services");
            return new JSONObject()
                    .put("customer_details", details)
                    .put("services", services == null ? new JSONArray() : services)
                    .put("refer_earn", new JSONObject().put("status", account.data.optString("refer_earn_status", "0")))
                    .put("sliders", seed.optJSONArray("sliders"))
                    .toString();
        });

        server.on("recharge_summary", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            double[] totals = new double[4];
            int[] counts = new int[3];
            for (JSONObject recharge : store.table("recharges")) {
                if (!recharge.optString("customer_id").equals(request.account.id())) {
                    continue;
                }
                int kind = kind(recharge.optString("status"));
                counts[kind]++;
                totals[kind] += recharge.optDouble("recharge_amount", 0);
                if (kind == 0) {
                    totals[3] += recharge.optDouble("commission", 0);
                }
            }
            return new JSONObject()
                    .put("success_recharge", summary(counts[0], totals[0]))
                    .put("pending_recharge", summary(counts[1], totals[1]))
                    .put("failed_recharge", summary(counts[2], totals[2]))
                    .put("commission", new JSONObject().put("total", money(totals[3])))
                    .toString();
        });

        server.on("customer_details", request -> {
            Store.Account account = request.account;
            if (account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            JSONObject details = new JSONObject();
            for (String key : new String[]{"customer_display_id", "customer_type", "first_name", "last_name", "address", "date_of_birth",
                    "pincode", "village", "district", "state", "email", "mobile", "aadhaar_number", "pan_number", "taluka", "business_name",
                    "gst_number", "aadhaar_file", "pan_file", "photo_file", "kyc_status", "aadhaar_back_file"}) {
                details.put(key, account.get(key));
            }
            return details.toString();
        });

        server.on("payment_options", request -> seed.getJSONObject("payment_options").toString());

        server.on("faq", request -> seed.getJSONArray("faqs").toString());

        server.on("whatsapp_support", request -> new JSONObject().put("whatsapp_support", seed.getString("whatsapp_support")).toString());

        server.on("app_foreground", request -> foreground(request, true));
        server.on("app_background", request -> foreground(request, false));
    }

    private static String foreground(ServerStandIn.Request request, boolean foreground) {
        if (request.account == null) {
            return TransactionCodes.FAILURE.toString();
        }
        request.account.put("in_foreground", foreground);
        return TransactionCodes.TRANSFER_SUCCESS.toString();
    }

    private static JSONObject summary(int count, double total) throws org.json.JSONException {
        return new JSONObject().put("count", String.valueOf(count)).put("total", money(total));
    }

    /** 0 for a successful recharge, 1 for a pending one, 2 for one that failed or was refunded. */
    private static int kind(String status) {
        if (status.equals(TransactionStatus.SUCCESS.toString())) {
            return 0;
        }
        return status.equals(TransactionStatus.PENDING.toString()) ? 1 : 2;
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
