/*
 * The server stand-in's member endpoints: members registered under the signed-in one (accounts
 * whose upline_id is theirs), their details, edits and recharges, what the signed-in one earns on
 * those, the packages of rates they are registered under, and moving money between the two wallets.
 */
package com.fennotro.server;

import app.core.AmountType;
import app.core.TransactionCodes;
import app.core.TransactionStatus;
import app.core.TransactionTypes;
import app.core.TypeCodes;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MembersApi {

    static void register(ServerStandIn server) {
        Store store = server.store;
        List<JSONObject> packages = seeded(store, "packages");
        List<JSONObject> details = seeded(store, "package_details");

        server.on("package_list", request -> request.account == null ? TransactionCodes.FAILURE.toString()
                : new JSONArray(packages).toString());

        server.on("register_member", request -> {
            JSONObject pkg = find(packages, "package_id", request.get("package_id"));
            if (request.account == null || !request.get("upline_id").equals(request.account.id()) || pkg == null
                    || store.byMobile(request.get("mobile")) != null || !request.get("customer_type").matches("[456]")) {
                return TransactionCodes.REGISTRATION_FAILED.toString();
            }
            JSONObject data = new JSONObject();
            for (String key : new String[]{"customer_type", "business_name", "gst_number", "first_name", "last_name", "date_of_birth",
                    "address", "village", "pincode", "taluka", "district", "state", "email", "mobile", "upline_id", "package_id"}) {
                data.put(key, request.get(key));
            }
            data.put("package_name", pkg.getString("package_name")).put("status", "1").put("password", "")
                    .put("balance", "0.00").put("dmt_wallet_balance", "0.00");
            Store.Account member = store.addAccount(data);
            String type = request.get("customer_type");
            member.put("customer_display_id", (type.equals("6") ? "CU" : type.equals("5") ? "RT" : "DT") + (1000 + Integer.parseInt(member.id())));
            return TransactionCodes.REGISTERED.toString();
        });

        server.on("member_list", request -> {
            JSONArray members = new JSONArray();
            for (Store.Account member : store.accounts) {
                if (request.account != null && member.get("upline_id").equals(request.account.id())) {
                    JSONObject row = new JSONObject().put("wallet_balance", member.get("balance"))
                            .put("dmt_wallet_balance", member.data.optString("dmt_wallet_balance", "0.00"));
                    for (String key : new String[]{"customer_id", "first_name", "last_name", "customer_display_id", "business_name"}) {
                        row.put(key, member.get(key));
                    }
                    members.put(row);
                }
            }
            return members.toString();
        });

        server.on("member_details", request -> {
            Store.Account member = downline(store, request, "id");
            if (member == null) {
                return TransactionCodes.FAILURE.toString();
            }
            JSONObject row = new JSONObject();
            for (String key : new String[]{"customer_display_id", "customer_type", "first_name", "last_name", "address", "date_of_birth",
                    "pincode", "village", "district", "state", "email", "mobile", "aadhaar_number", "pan_number", "taluka", "business_name",
                    "gst_number", "aadhaar_file", "pan_file", "photo_file", "kyc_status", "aadhaar_back_file", "package_id", "package_name"}) {
                row.put(key, member.get(key));
            }
            return row.toString();
        });

        server.on("edit_member", request -> {
            String refused = ProfileApi.refusal(store, request);
            if (refused != null) {
                return refused;
            }
            Store.Account member = downline(store, request, "downline_customer");
            JSONObject pkg = find(packages, "package_id", request.get("package_id"));
            if (member == null || pkg == null) {
                return new JSONObject().put("status", TransactionCodes.TRANSFER_FAILED.toString()).put("error", new JSONArray()).toString();
            }
            String answer = ProfileApi.update(server, request, member);
            if (new JSONObject(answer).getString("status").equals(TransactionCodes.SUCCESS.toString())) {
                member.put("package_id", request.get("package_id"));
                member.put("package_name", pkg.getString("package_name"));
            }
            return answer;
        });

        // Dates are compared as yyyy-MM-dd text; an empty bound leaves that side open.
        server.on("member_transactions", request -> {
            Store.Account member = downline(store, request, "id");
            JSONArray rows = new JSONArray();
            for (JSONObject recharge : store.table("recharges")) {
                String day = recharge.optString("recharge_date").substring(0, 10);
                if (member != null && recharge.optString("customer_id").equals(member.id())
                        && day.compareTo(request.get("from_date")) >= 0 && (request.get("to_date").isEmpty() || day.compareTo(request.get("to_date")) <= 0)) {
                    JSONObject row = new JSONObject().put("txn_id", recharge.optString("recharge_id"));
                    for (String key : new String[]{"operator_id", "operator_name", "number", "status", "recharge_amount", "recharge_date",
                            "operator_reference", "circle_id", "circle_name", "service", "api_message", "icon"}) {
                        row.put(key, recharge.optString(key));
                    }
                    rows.put(row);
                }
            }
            return rows.toString();
        });

        // What the signed-in one earns on each of the member's successful recharges: its own rate
        // on the operator less the rate the member's package gives.
        server.on("member_profit_report", request -> {
            Store.Account member = downline(store, request, "id");
            JSONArray rows = new JSONArray();
            for (JSONObject recharge : store.table("recharges")) {
                if (member == null || !recharge.optString("customer_id").equals(member.id())
                        || !recharge.optString("status").equals(TransactionStatus.SUCCESS.toString())) {
                    continue;
                }
                for (JSONObject rate : details) {
                    if (rate.getString("package_id").equals(member.get("package_id")) && rate.getString("service_id").equals(recharge.optString("service_type"))
                            && rate.getString("operator_id").equals(recharge.optString("operator_id"))) {
                        double amount = recharge.getDouble("recharge_amount");
                        double profit = earned(amount, rate.getString("self_type"), rate.getString("self_flat_percent"), rate.getString("self_commission"))
                                - earned(amount, rate.getString("type"), rate.getString("is_flat_percent"), rate.getString("commission_surcharge"));
                        rows.put(new JSONObject().put("date", recharge.getString("recharge_date")).put("service", recharge.getString("service"))
                                .put("amount", recharge.getString("recharge_amount")).put("profit", HomeApi.money(profit)));
                    }
                }
            }
            return rows.toString();
        });

        server.on("get_package", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject row : details) {
                if (request.account != null && row.getString("package_id").equals(request.get("package_id"))) {
                    rows.put(row);
                }
            }
            return rows.toString();
        });

        // Refused whole when a row is unknown or gives more commission (or less surcharge) than the own rate of its kind.
        server.on("update_package", request -> {
            JSONArray edits = new JSONArray(request.get("package_list"));
            for (int i = 0; i < edits.length(); i++) {
                JSONObject edit = edits.getJSONObject(i);
                JSONObject row = find(details, "details_id", edit.getString("details_id"));
                if (request.account == null || row == null || !givable(row, edit)) {
                    return TransactionCodes.TRANSFER_FAILED.toString();
                }
            }
            for (int i = 0; i < edits.length(); i++) {
                JSONObject edit = edits.getJSONObject(i);
                JSONObject row = find(details, "details_id", edit.getString("details_id"));
                for (String key : new String[]{"status", "commission_surcharge", "type", "is_flat_percent"}) {
                    row.put(key, edit.getString(key));
                }
            }
            return TransactionCodes.TRANSFER_SUCCESS.toString();
        });

        // Credit moves money from the signed-in one's wallet to the member's, debit back.
        server.on("fund_transfer", request -> {
            Store.Account member = downline(store, request, "member_id");
            BigDecimal amount;
            try {
                amount = new BigDecimal(request.get("amount"));
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            boolean credit = request.get("transfer_type").equals("credit");
            if (member == null || amount.signum() <= 0 || !credit && !request.get("transfer_type").equals("debit")) {
                return TransactionCodes.TRANSFER_FAILED.toString();
            }
            String wallet = request.get("is_dmt_wallet").equals("1") ? "dmt_wallet_balance" : "balance";
            Store.Account from = credit ? request.account : member;
            Store.Account to = credit ? member : request.account;
            if (new BigDecimal(from.data.optString(wallet, "0")).compareTo(amount) < 0) {
                return TransactionCodes.LOW_BALANCE.toString();
            }
            move(store, from, wallet, amount.negate(), "Fund transfer to " + to.get("customer_display_id"));
            move(store, to, wallet, amount, "Fund transfer from " + from.get("customer_display_id"));
            return TransactionCodes.TRANSFER_SUCCESS.toString();
        });
    }

    /** The member the request names under key, when it is in the signed-in one's downline. */
    private static Store.Account downline(Store store, ServerStandIn.Request request, String key) {
        Store.Account member = store.byId(request.get(key));
        return request.account == null || member == null || !member.get("upline_id").equals(request.account.id()) ? null : member;
    }

    /** The table of that name, filled from the same-named list of seed-members.json. */
    private static List<JSONObject> seeded(Store store, String name) {
        List<JSONObject> rows = store.table(name);
        JSONArray seed = store.seed("members").optJSONArray(name);
        for (int i = 0; i < seed.length(); i++) {
            rows.add(seed.optJSONObject(i));
        }
        return rows;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** What a rate earns on an amount: flat or a percent of it, a commission adding and a surcharge taking. */
    private static double earned(double amount, String type, String flatPercent, String rate) {
        double value = flatPercent.equals(AmountType.FLAT.toString()) ? Double.parseDouble(rate) : amount * Double.parseDouble(rate) / 100;
        return type.equals(TypeCodes.COMMISSION.toString()) ? value : -value;
    }

    private static boolean givable(JSONObject row, JSONObject edit) throws Exception {
        if (!row.getString("self_type").equals(edit.getString("type")) || !row.getString("self_flat_percent").equals(edit.getString("is_flat_percent"))) {
            return true;
        }
        int given = new BigDecimal(edit.getString("commission_surcharge")).compareTo(new BigDecimal(row.getString("self_commission")));
        return edit.getString("type").equals(TypeCodes.COMMISSION.toString()) ? given <= 0 : given >= 0;
    }

    private static void move(Store store, Store.Account account, String wallet, BigDecimal amount, String remark) throws Exception {
        BigDecimal balance = new BigDecimal(account.data.optString(wallet, "0")).add(amount);
        account.put(wallet, HomeApi.money(balance.doubleValue()));
        store.table(wallet.equals("balance") ? "ledger" : "dmt_ledger").add(new JSONObject().put("customer_id", account.id())
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("credit_amount", HomeApi.money(Math.max(0, amount.doubleValue())))
                .put("debit_amount", HomeApi.money(Math.max(0, -amount.doubleValue())))
                .put("wallet_balance", HomeApi.money(balance.doubleValue()))
                .put("remark", remark).put("transaction_type", TransactionTypes.FUND_TRANSFER.toString()));
    }
}
