/*
 * The server stand-in's account endpoints: sign-in and the push token.
 */
package com.fennotro.server;

import app.core.TransactionCodes;

import java.util.Random;

import org.json.JSONObject;

class AccountApi {

    private static final Random random = new Random();

    static void register(ServerStandIn server) {
        Store store = server.store;

        server.on("login", request -> {
            Store.Account account = store.byMobile(request.get("mobile_number"));
            if (account == null) {
                return TransactionCodes.MOBILE_NOT_FOUND.toString();
            }
            if (!account.get("status").equals("1")) {
                return TransactionCodes.ACCOUNT_INACTIVE.toString();
            }
            if (account.get("password").isEmpty() || !account.get("password").equals(request.get("password"))) {
                return TransactionCodes.INVALID_PASSWORD.toString();
            }
            account.token = store.newToken();
            account.put("last_login_ip", request.get("ip"));
            account.put("last_login_device", request.get("device_name"));
            return new JSONObject()
                    .put("status", TransactionCodes.SUCCESS.toString())
                    .put("customer_id", account.id())
                    .put("token", account.token)
                    .put("auth", account.data.optString("auth", "0"))
                    .toString();
        });

        server.on("send_otp", request -> store.byMobile(request.get("mobile")) == null
                ? TransactionCodes.MOBILE_AVAILABLE.toString() : TransactionCodes.MOBILE_ALREADY_EXISTS.toString());

        // The code is the reply itself: the app checks what the user types against it.
        server.on("resend_otp", request -> {
            if (!request.get("mobile").matches("[0-9]{10}")) {
                return "1";
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            store.table("otps").add(new JSONObject().put("mobile", request.get("mobile")).put("otp", code));
            return code;
        });

        server.on("pincode_details", request -> {
            JSONObject place = store.seed("account").getJSONObject("pincodes").optJSONObject(request.get("pincode"));
            return place == null ? TransactionCodes.INVALID_PINCODE.toString() : place.toString();
        });

        server.on("registration", request -> {
            if (store.byMobile(request.get("mobile")) != null) {
                return TransactionCodes.REGISTRATION_FAILED.toString();
            }
            JSONObject data = new JSONObject();
            for (String key : new String[]{"customer_type", "business_name", "gst_number", "first_name", "last_name", "date_of_birth",
                    "address", "village", "pincode", "taluka", "district", "state", "email", "mobile", "refer_code"}) {
                data.put(key, request.get(key));
            }
            data.put("status", "1").put("password", "").put("balance", "0.00");
            Store.Account account = store.addAccount(data);
            account.put("customer_display_id", (request.get("customer_type").equals("5") ? "RT" : "CU") + (1000 + Integer.parseInt(account.id())));
            return TransactionCodes.REGISTRATION_SUCCESSFUL.toString();
        });

        server.on("set_password", request -> {
            Store.Account account = store.byMobile(request.get("mobile_number"));
            if (account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            account.put("password", request.get("new_password"));
            return TransactionCodes.SUCCESS.toString();
        });

        server.on("firebase_token", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            request.account.put("firebase_token", request.get("firebase_token"));
            return TransactionCodes.SUCCESS.toString();
        });
    }
}
