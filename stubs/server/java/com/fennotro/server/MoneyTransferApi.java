/*
 * The server stand-in's money-transfer endpoints: the money-transfer wallet and its account
 * flags, the activation request for money transfer (DMT) and AEPS, and AEPS settlement.
 * An account's DMT and AEPS are offered by its "Money Transfer" and "AEPS" services and active
 * by its money_transfer_status and aeps_status; dmt_wallet_balance is its money-transfer wallet.
 */
package com.fennotro.server;

import app.core.RequestType;
import app.core.TransactionCodes;
import app.core.TransactionTypes;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class MoneyTransferApi {

    static void register(ServerStandIn server) {
        Store store = server.store;
        JSONObject seed = store.seed("money_transfer");

        server.on("dmt_balance", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            if (!request.account.get("money_transfer_status").equals("1")) {
                return TransactionCodes.SERVICE_NOT_ACTIVE.toString();
            }
            return new JSONObject()
                    .put("slider", seed.getJSONArray("sliders"))
                    .put("dmt_balance", request.account.data.optString("dmt_wallet_balance", "0.00"))
                    .toString();
        });

        server.on("dmt_account", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            JSONObject flags = request.account.data.optJSONObject("dmt_account");
            return (flags == null ? seed.getJSONObject("account_flags") : flags).toString();
        });

        server.on("money_transfer_status", request -> {
            if (request.account == null) {
                return TransactionCodes.FAILURE.toString();
            }
            return new JSONObject()
                    .put("dmt", requestable(store, request.account, RequestType.DMT) ? "1" : "0")
                    .put("aeps", requestable(store, request.account, RequestType.AEPS) ? "1" : "0")
                    .toString();
        });

        server.on("transfer", request -> {
            Store.Account account = request.account;
            if (account == null) {
                return TransactionCodes.TRANSFER_FAILED.toString();
            }
            String type = request.get("request_type");
            String charges = seed.getJSONObject("activation_charges").optString(type, "");
            if (charges.isEmpty()) {
                return TransactionCodes.CHARGES_NOT_FOUND.toString();
            }
            int requestType = Integer.parseInt(type);
            for (Integer service : new Integer[]{RequestType.DMT, RequestType.AEPS}) {
                if (covers(requestType, service)) {
                    if (pending(store, account, service)) {
                        return TransactionCodes.UNKNOWN_STATUS.toString();
                    }
                    if (!requestable(store, account, service)) {
                        return TransactionCodes.TRANSFER_FAILED.toString();
                    }
                }
            }
            double amount = Double.parseDouble(charges);
            if (account.balance() < amount) {
                return TransactionCodes.LOW_BALANCE.toString();
            }
            account.setBalance(account.balance() - amount);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            store.table("activation_requests").add(new JSONObject().put("customer_id", account.id())
                    .put("request_type", type).put("charges", charges).put("status", "0").put("created_at", now));
            store.table("ledger").add(new JSONObject().put("customer_id", account.id()).put("created_at", now)
                    .put("credit_amount", "0.00").put("debit_amount", HomeApi.money(amount))
                    .put("wallet_balance", account.get("balance")).put("remark", "Money transfer activation request")
                    .put("transaction_type", TransactionTypes.DMT_ACTIVATION.toString()));
            return TransactionCodes.TRANSFER_SUCCESS.toString();
        });

        server.on("aeps_settlement_check", request -> request.account != null
                && settlementAccount(store, request.account, request.get("mobile_number")) != null
                ? TransactionCodes.SUCCESS.toString() : TransactionCodes.FAILURE.toString());

        server.on("aeps_settlement_register", request -> {
            Store.Account account = request.account;
            String mobile = request.get("mobile_number");
            JSONObject reply = new JSONObject().put("status", TransactionCodes.FAILURE.toString());
            if (account == null || !account.get("aeps_status").equals("1")) {
                return reply.put("message", "AEPS is not active on this account").toString();
            }
            if (!mobile.matches("[0-9]{10}") || request.get("name").trim().isEmpty()) {
                return reply.put("message", "Enter a valid mobile number and name").toString();
            }
            if (settlementAccount(store, account, mobile) == null) {
                store.table("aeps_settlement_accounts").add(new JSONObject().put("customer_id", account.id())
                        .put("mobile_number", mobile).put("name", request.get("name")));
            }
            return reply.put("status", TransactionCodes.SUCCESS.toString())
                    .put("message", "Settlement account registered, add a bank account to settle to").toString();
        });
    }

    /** Whether a request of the given type asks for the given service (DMT or AEPS). */
    private static boolean covers(int requestType, int service) {
        return requestType == service || requestType == RequestType.DMT_AND_AEPS;
    }

    /** Offered by the account's services, not active yet and not already requested. */
    private static boolean requestable(Store store, Store.Account account, int service) {
        boolean dmt = service == RequestType.DMT;
        if (account.get(dmt ? "money_transfer_status" : "aeps_status").equals("1") || pending(store, account, service)) {
            return false;
        }
        JSONArray services = account.data.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject entry = services.optJSONObject(i);
            if (entry.optString("service").equals(dmt ? "Money Transfer" : "AEPS")) {
                return entry.optString("status").equals("1");
            }
        }
        return false;
    }

    private static boolean pending(Store store, Store.Account account, int service) {
        for (JSONObject request : store.table("activation_requests")) {
            if (request.optString("customer_id").equals(account.id()) && request.optString("status").equals("0")
                    && covers(request.optInt("request_type"), service)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject settlementAccount(Store store, Store.Account account, String mobile) {
        for (JSONObject entry : store.table("aeps_settlement_accounts")) {
            if (entry.optString("customer_id").equals(account.id()) && entry.optString("mobile_number").equals(mobile)) {
                return entry;
            }
        }
        return null;
    }
}
