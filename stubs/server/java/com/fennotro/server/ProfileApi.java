/*
 * The server stand-in's profile endpoints: the profile update with its KYC images (multipart) and
 * the refer-and-earn details. Changing the password is AccountApi's set_password.
 */
package com.fennotro.server;

import app.core.AppConstants;
import app.core.TransactionCodes;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileApi {

    static final String[] FORM = {"first_name", "last_name", "date_of_birth", "address", "village", "pincode", "taluka",
            "district", "state", "aadhaar_number", "pan_number", "business_name", "gst_number"};

    static final int MAX_IMAGE = 500 * 1024;

    static void register(ServerStandIn server) {
        Store store = server.store;

        server.on("profile", request -> {
            String refused = refusal(store, request);
            if (refused != null) {
                return refused;
            }
            return update(server, request, request.account);
        });

        server.on("referral_details", request -> request.account == null ? TransactionCodes.FAILURE.toString()
                : store.seed("profile").getJSONObject("referral").toString());
    }

    /**
     * The bare code a multipart upload gets when its common fields don't hold: a wrong security
     * token, a session that is no longer valid, a wrong password or an inactive account.
     */
    static String refusal(Store store, ServerStandIn.Request request) {
        Store.Account account = store.byId(request.get("customer_id"));
        if (!AppConstants.SECURITY_TOKEN.equals(request.get("securityToken")) || account == null) {
            return TransactionCodes.TRANSACTION_INVALID_REQUEST.toString();
        }
        if (request.account == null) {
            return TransactionCodes.ACTION_FOR_FORCE_LOGOUT.toString();
        }
        if (!account.get("password").equals(request.get("password"))) {
            return TransactionCodes.TRANSACTION_UNAUTHORIZED.toString();
        }
        return account.get("status").equals("1") ? null : TransactionCodes.ACTION_FOR_DEACTIVATED_ACCOUNT.toString();
    }

    /**
     * Updates the account from the form and stores each uploaded image under images/kyc/ as the
     * account's *_file. An image that doesn't decode or is over 500 KB is refused by its part
     * name; a form without a name fails.
     */
    static String update(ServerStandIn server, ServerStandIn.Request request, Store.Account account) throws Exception {
        JSONArray errors = new JSONArray();
        for (String part : request.files.keySet()) {
            byte[] image = request.files.get(part);
            if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
                errors.put(new JSONObject().put(part, "Please upload a valid image"));
            } else if (image.length > MAX_IMAGE) {
                errors.put(new JSONObject().put(part, "The image must be under 500 KB"));
            }
        }
        boolean named = !request.get("first_name").trim().isEmpty() && !request.get("last_name").trim().isEmpty();
        if (errors.length() == 0 && named) {
            for (String key : FORM) {
                account.put(key, request.get(key));
            }
            for (String part : request.files.keySet()) {
                String path = "kyc/" + account.id() + "/" + part + "_" + System.nanoTime() + ".jpg";
                server.images.put(path, request.files.get(part));
                account.put(part.replace("aadhar_", "aadhaar_"), path);
            }
        }
        return new JSONObject().put("status", errors.length() == 0 && named ? TransactionCodes.SUCCESS.toString()
                : TransactionCodes.FAILURE.toString()).put("error", errors).toString();
    }
}
