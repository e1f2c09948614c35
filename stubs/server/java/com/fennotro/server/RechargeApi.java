/*
 * The server stand-in's recharge and bill-payment endpoints: operators, plans, customer and bill
 * lookups, promocodes, the payments themselves (checked, debited and recorded in "recharges" and
 * "ledger") and the history of the signed-in account's recharges.
 */
package com.fennotro.server;

import app.core.TransactionCodes;
import app.core.TransactionStatus;
import app.core.TransactionTypes;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RechargeApi {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(ServerStandIn server) {
        Store store = server.store;
        JSONObject seed = store.seed("recharge");
        String images = server.baseUrl() + "images/";

        server.on("dth_operators", request -> operators(seed, request, "4", null));
        server.on("gas_operators", request -> operators(seed, request, "7", null));
        server.on("electricity_operators", request -> operators(seed, request, "6", null));
        server.on("heavy_refresh_operators", request -> operators(seed, request, "4", images));
        server.on("operators", request -> operators(seed, request, serviceId(seed, request.get("service")), null));

        server.on("dth_recharge", request -> pay(store, seed, request, "4", "dth", request.get("dth_circle")));
        server.on("electricity_bill", request -> pay(store, seed, request, "6", "electricity", ""));
        server.on("gas_bill_payment", request -> pay(store, seed, request, "7", "gas", ""));
        server.on("mobile_recharge", request -> pay(store, seed, request, request.get("service_type").equals("2") ? "2" : "1", "mobile",
                request.get("mobile_circle")));
        server.on("landline_bill", request -> pay(store, seed, request, "5", "landline", ""));
        server.on("insurance_premium", request -> pay(store, seed, request, "8", "insurance", ""));

        server.on("recharge_history", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject recharge : recharges(store, request)) {
                if (recharge.getString("service_type").equals(request.get("service_type"))) {
                    rows.put(new JSONObject(recharge.toString()).put("icon", images + recharge.getString("icon")));
                }
            }
            return rows.toString();
        });

        server.on("recharge_transactions", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject recharge : recharges(store, request)) {
                if (recharge.getString("recharge_id").equals(request.get("recharge_id"))) {
                    rows.put(recharge);
                }
            }
            return rows.toString();
        });

        server.on("promocodes", request -> {
            JSONArray offered = new JSONArray();
            JSONArray promocodes = seed.getJSONArray("promocodes");
            for (int i = 0; i < promocodes.length(); i++) {
                JSONObject promocode = promocodes.getJSONObject(i);
                if (promocode.getString("service_type").equals(request.get("service_type"))
                        && amount(request.get("recharge_amount")) >= promocode.getDouble("min_amount")) {
                    offered.put(promocode);
                }
            }
            return offered.toString();
        });

        server.on("dth_customer_info", request -> {
            if (!request.get("number").matches("[0-9]{10}")) {
                return TransactionCodes.INCORRECT_DETAILS.toString();
            }
            JSONObject customer = dthCustomer(seed, request.get("operator"), request.get("number"));
            return customer == null ? TransactionCodes.RECORD_NOT_FOUND.toString()
                    : new JSONObject(customer.toString()).put("status", "true").toString();
        });

        server.on("dth_plans", request -> {
            JSONArray plans = seed.getJSONObject("dth_plans").optJSONArray(request.get("operator_id"));
            return plans == null ? new JSONObject().put("status", "0").put("message", "No plans found for this operator").toString()
                    : new JSONObject().put("status", "1").put("message", new JSONObject().put("Plan", plans)).toString();
        });

        server.on("dth_plan_image", request -> seed.getJSONObject("dth_plans").has(request.get("operator_id"))
                ? "plans/" + request.get("operator_id") + ".png" : "");

        server.on("heavy_refresh", request -> {
            JSONObject customer = dthCustomer(seed, request.get("operator_id"), request.get("number"));
            return customer == null ? new JSONObject().put("status", "0").put("desc", "No customer with this number").toString()
                    : new JSONObject().put("status", "1").put("desc", "Refresh sent to the set-top box")
                    .put("customerName", customer.getString("customer_name")).toString();
        });

        server.on("billing_units", request -> seed.getJSONArray("billing_units").toString());

        server.on("fetch_electricity_bill", request -> {
            JSONObject operator = operator(seed, "6", request.get("operator_id"));
            if (operator != null && operator.optString("down").equals("1")) {
                return TransactionCodes.SERVICE_PROVIDER_DOWN.toString();
            }
            JSONObject bills = seed.getJSONObject("electricity_bills").optJSONObject(request.get("operator_id"));
            JSONObject bill = bills == null ? null : bills.optJSONObject(request.get("consumer_number"));
            String refusal = bill == null ? "No bill found for consumer number " + request.get("consumer_number")
                    : !bill.getString("billing_unit").isEmpty() && !bill.getString("billing_unit").equals(request.get("validator"))
                    ? "The billing unit does not match this consumer" : null;
            if (refusal != null) {
                return new JSONObject().put("status", TransactionCodes.FAILURE.toString()).put("message", refusal).toString();
            }
            return new JSONObject().put("status", TransactionCodes.TRANSFER_SUCCESS.toString())
                    .put("bill", new JSONObject(bill.toString()).put("consumer_number", request.get("consumer_number"))).toString();
        });
    }

    /** The service's operators for an account whose package has the service, or "1". */
    private static String operators(JSONObject seed, ServerStandIn.Request request, String serviceId, String iconBase) throws JSONException {
        if (request.account == null) {
            return TransactionCodes.FAILURE.toString();
        }
        if (serviceId == null || !serviceActive(seed, request.account, serviceId)) {
            return "1";
        }
        JSONArray operators = new JSONArray(seed.getJSONObject("operators").getJSONArray(serviceId).toString());
        for (int i = 0; iconBase != null && i < operators.length(); i++) {
            operators.getJSONObject(i).put("icon", iconBase + operators.getJSONObject(i).getString("icon"));
        }
        return operators.toString();
    }

    /**
     * One payment of a service: the amount and the operator are checked, then the wallet is
     * debited. An attempt the operator or the balance refuses is recorded as failed.
     */
    static String pay(Store store, JSONObject seed, ServerStandIn.Request request, String serviceId, String prefix, String circleId) throws JSONException {
        Store.Account account = request.account;
        JSONObject operator = operator(seed, serviceId, request.get(prefix + "_operator"));
        double amount = amount(request.get(prefix + "_amount"));
        if (account == null) {
            return TransactionCodes.FAILURE.toString();
        } else if (!serviceActive(seed, account, serviceId)) {
            return TransactionCodes.SERVICE_NOT_ACTIVE.toString();
        } else if (operator == null) {
            return TransactionCodes.OPERATOR_NOT_ACTIVE.toString();
        } else if (amount <= 0) {
            return TransactionCodes.INVALID_AMOUNT.toString();
        }
        Integer code = !operator.getString("status").equals("1") ? TransactionCodes.OPERATOR_NOT_ACTIVE
                : account.balance() < amount ? TransactionCodes.LOW_BALANCE : TransactionCodes.REQUEST_SUBMITTED;
        boolean paid = code.equals(TransactionCodes.REQUEST_SUBMITTED);
        String now = LocalDateTime.now().format(DATE);
        String id = String.valueOf(1001 + store.table("recharges").size());
        String service = seed.getJSONObject("services").getString(serviceId);
        if (paid) {
            account.setBalance(account.balance() - amount);
            store.table("ledger").add(new JSONObject().put("customer_id", account.id()).put("created_at", now)
                    .put("credit_amount", "0.00").put("debit_amount", HomeApi.money(amount)).put("wallet_balance", account.get("balance"))
                    .put("remark", service + " " + request.get(prefix + "_number")).put("transaction_type", TransactionTypes.RECHARGE.toString()));
        }
        store.table("recharges").add(new JSONObject().put("customer_id", account.id()).put("service_type", serviceId).put("service", service)
                .put("operator_id", operator.getString("operator_id")).put("operator_name", operator.getString("operator_name"))
                .put("number", request.get(prefix + "_number")).put("recharge_amount", HomeApi.money(amount)).put("recharge_date", now)
                .put("status", (paid ? TransactionStatus.SUCCESS : TransactionStatus.FAILED).toString()).put("recharge_id", id)
                .put("icon", operator.getString("icon")).put("commission", "0.00").put("txn_id", "TX" + id)
                .put("operator_reference", paid ? "OP" + id : "").put("api_message", paid ? "Success" : "Refused with code " + code)
                .put("circle_id", circleId).put("circle_name", seed.getJSONObject("circles").optString(circleId))
                .put("promocode_id", request.get("promocode_id")).put("check_token", request.get("checkToken")));
        return code.toString();
    }

    private static List<JSONObject> recharges(Store store, ServerStandIn.Request request) {
        List<JSONObject> own = new java.util.ArrayList<>();
        List<JSONObject> all = store.table("recharges");
        for (int i = all.size() - 1; request.account != null && i >= 0; i--) {
            if (all.get(i).optString("customer_id").equals(request.account.id())) {
                own.add(all.get(i));
            }
        }
        return own;
    }

    private static boolean serviceActive(JSONObject seed, Store.Account account, String serviceId) throws JSONException {
        String name = seed.getJSONObject("services").getString(serviceId);
        JSONArray services = account.data.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            if (services.getJSONObject(i).getString("service").equals(name)) {
                return services.getJSONObject(i).getString("status").equals("1");
            }
        }
        return false;
    }

    /** The id of the service with this name, as RECHARGE_HISTORY takes it. */
    private static String serviceId(JSONObject seed, String name) throws JSONException {
        JSONObject services = seed.getJSONObject("services");
        for (java.util.Iterator<String> ids = services.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (services.getString(id).equals(name)) {
                return id;
            }
        }
        return null;
    }

    private static JSONObject operator(JSONObject seed, String serviceId, String operatorId) throws JSONException {
        JSONArray operators = seed.getJSONObject("operators").getJSONArray(serviceId);
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getString("operator_id").equals(operatorId)) {
                return operators.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject dthCustomer(JSONObject seed, String operatorId, String number) {
        JSONObject customers = seed.optJSONObject("dth_customers").optJSONObject(operatorId);
        return customers == null ? null : customers.optJSONObject(number);
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
