/*
 * The server stand-in's wallet and add-money endpoints: the minimum amount, UPI payment links and
 * collect requests, the user's banks and fund requests, the wallet ledger, the support number and
 * email, and the payment gateway's orders and their verification.
 */
package com.fennotro.server;

import app.core.TransactionCodes;
import app.core.TransactionStatus;
import app.core.TransactionTypes;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * register copies the seeded ledger into the store's ledger table and reads fund_request_lock as
 * the lowest amount that the UPI link, collect request, fund request and gateway order handlers
 * accept. Every endpoint but support is wrapped in signedIn, so without a session it answers the
 * failure code and its handler never runs. Typed amounts pass through amount, which gives null for
 * text that is not a positive number. Each handler keeps its records in a store table tagged with
 * the caller's customer_id and read back through mine; gateway orders use the table named orders,
 * the same name ShopApi fills from its seed. create_order writes an order with status created, and
 * verify_payment checks its order id, amount and signature, marks it paid, raises the balance and
 * adds a ledger entry, so a second verification of that order is refused.
 */
class WalletApi {

    static void register(ServerStandIn server) {
        Store store = server.store;
        JSONObject seed = store.seed("wallet");
        JSONArray ledger = seed.optJSONArray("ledger");
        for (int i = 0; i < ledger.length(); i++) {
            store.table("ledger").add(ledger.optJSONObject(i));
        }
        BigDecimal lock = new BigDecimal(seed.optString("fund_request_lock"));

        server.on("fund_request_lock", signedIn(request -> new JSONObject().put("fund_request_lock", lock.toPlainString()).toString()));

        server.on("upi_payment_link", signedIn(request -> {
            BigDecimal amount = amount(request.get("amount"));
            if (!request.get("txn_type").equals("1") || amount == null || amount.compareTo(lock) < 0) {
                return refusal("Enter an amount of at least " + lock.toPlainString());
            }
            String reference = "UPI" + (100001 + store.table("upi_payments").size());
            store.table("upi_payments").add(new JSONObject().put("customer_id", request.account.id()).put("reference", reference)
                    .put("amount", amount.toPlainString()).put("status", TransactionStatus.PENDING.toString()).put("created_at", now()));
            JSONObject payee = seed.getJSONObject("upi_payee");
            return new JSONObject().put("status", "1").put("payment_url", "upi://pay?pa=" + payee.getString("vpa")
                    + "&pn=" + URLEncoder.encode(payee.getString("name"), StandardCharsets.UTF_8).replace("+", "%20")
                    + "&tr=" + reference + "&am=" + amount.toPlainString() + "&cu=INR").toString();
        }));

        server.on("send_collect_pay_request", signedIn(request -> {
            String upi = request.get("upi");
            BigDecimal amount = amount(request.get("amount"));
            JSONObject app = seed.getJSONObject("upi_handles").optJSONObject(upi.substring(upi.indexOf('@') + 1).toLowerCase());
            if (!upi.matches("[A-Za-z0-9.\\-_]+@[A-Za-z]+") || app == null || amount == null || amount.compareTo(lock) < 0) {
                return refusal("Unable to send a collect request to " + upi);
            }
            store.table("collect_requests").add(new JSONObject().put("customer_id", request.account.id()).put("upi", upi)
                    .put("amount", amount.toPlainString()).put("app", app.getString("app")).put("status", TransactionStatus.PENDING.toString())
                    .put("created_at", now()));
            return new JSONObject().put("status", "1").put("app", app).toString();
        }));

        server.on("to_banks", signedIn(request -> seed.getJSONArray("to_banks").toString()));

        server.on("from_banks", signedIn(request -> {
            JSONArray banks = new JSONArray();
            for (JSONObject bank : mine(store.table("banks"), request.account)) {
                String number = bank.getString("account_number");
                banks.put(new JSONObject().put("bank_id", bank.getString("bank_id"))
                        .put("name", bank.getString("bank_name") + " - " + number.substring(Math.max(0, number.length() - 4))));
            }
            return banks.toString();
        }));

        server.on("add_bank", signedIn(request -> {
            for (JSONObject bank : mine(store.table("banks"), request.account)) {
                if (bank.getString("account_number").equals(request.get("account_number"))) {
                    return TransactionCodes.FAILURE.toString();
                }
            }
            if (request.get("bank_name").isEmpty() || request.get("account_holder_name").isEmpty() || request.get("account_number").isEmpty()
                    || !request.get("ifsc_code").matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                return TransactionCodes.FAILURE.toString();
            }
            JSONObject bank = new JSONObject().put("bank_id", String.valueOf(store.table("banks").size() + 1)).put("customer_id", request.account.id());
            for (String key : new String[]{"bank_name", "account_holder_name", "account_number", "ifsc_code"}) {
                bank.put(key, request.get(key));
            }
            store.table("banks").add(bank);
            return TransactionCodes.SUCCESS.toString();
        }));

        server.on("submit_fund_request", signedIn(request -> {
            boolean ownBank = false;
            for (JSONObject bank : mine(store.table("banks"), request.account)) {
                ownBank |= bank.getString("bank_id").equals(request.get("from_bank"));
            }
            boolean toBank = false;
            JSONArray toBanks = seed.getJSONArray("to_banks");
            for (int i = 0; i < toBanks.length(); i++) {
                toBank |= toBanks.getJSONObject(i).getString("id").equals(request.get("to_bank"));
            }
            BigDecimal amount = amount(request.get("amount"));
            String mode = request.get("payment_mode");
            if (!ownBank || !toBank || amount == null || amount.compareTo(lock) < 0 || !mode.matches("[1-9]|1[01]")
                    || request.get("utr_number").isEmpty() || !request.get("payment_date").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return TransactionCodes.FUND_REQUEST_NOT_SENT.toString();
            }
            // Cash (mode 1) has no bank reference; every other reference is used once.
            for (JSONObject sent : store.table("fund_requests")) {
                if (!mode.equals("1") && !sent.getString("payment_mode").equals("1") && sent.getString("utr_number").equals(request.get("utr_number"))) {
                    return TransactionCodes.FUND_REQUEST_EXISTS.toString();
                }
            }
            JSONObject sent = new JSONObject().put("customer_id", request.account.id()).put("amount", amount.toPlainString())
                    .put("fund_request_type", request.get("fund_request_type").equals("2") ? "2" : "1")
                    .put("status", TransactionStatus.PENDING.toString()).put("created_at", now());
            for (String key : new String[]{"from_bank", "to_bank", "payment_mode", "utr_number", "payment_date", "remark"}) {
                sent.put(key, request.get(key));
            }
            store.table("fund_requests").add(sent);
            return TransactionCodes.FUND_REQUEST_SENT.toString();
        }));

        server.on("wallet_summary", signedIn(request -> ledger(request, store.table("ledger"))));

        server.on("support", request -> new JSONObject().put("customer_support", seed.getString("customer_support"))
                .put("support_email", seed.getString("support_email")).toString());

        server.on("create_order", signedIn(request -> {
            BigDecimal amount = amount(request.get("amount"));
            if (!request.get("txn_type").equals("1") || amount == null || amount.compareTo(lock) < 0) {
                return refusal("Enter an amount of at least " + lock.toPlainString());
            }
            List<JSONObject> orders = store.table("orders");
            JSONObject order = new JSONObject().put("customer_id", request.account.id()).put("amount", amount.toPlainString())
                    .put("r_order_id", "order_" + store.newToken().substring(0, 14)).put("payment_id", String.valueOf(50001 + orders.size()))
                    .put("status", "created").put("created_at", now());
            orders.add(order);
            return new JSONObject().put("status", "1").put("r_order_id", order.getString("r_order_id"))
                    .put("payment_id", order.getString("payment_id")).toString();
        }));

        server.on("payment_methods", signedIn(request -> seed.getJSONObject("payment_methods").toString()));

        server.on("razorpay_key", signedIn(request -> new JSONObject().put("razor_key", seed.getString("razor_key")).toString()));

        // The gateway's answer for an order: credits the wallet once, for the order's own amount, when
        // the gateway's signature of the order and payment ids matches.
        server.on("verify_payment", signedIn(request -> {
            JSONObject order = null;
            for (JSONObject mine : mine(store.table("orders"), request.account)) {
                order = mine.getString("payment_id").equals(request.get("payment_id")) ? mine : order;
            }
            BigDecimal amount = amount(request.get("amount"));
            if (order == null || !order.getString("r_order_id").equals(request.get("razorpay_order_id"))) {
                return refusal("Payment not found");
            }
            if (amount == null || amount.compareTo(new BigDecimal(order.getString("amount"))) != 0) {
                return refusal("Amount does not match the order");
            }
            if (!order.getString("status").equals("created")) {
                return refusal("Payment already verified");
            }
            if (!com.razorpay.Checkout.sign(seed.getString("razor_key_secret"), order.getString("r_order_id") + "|"
                    + request.get("razorpay_payment_id")).equals(request.get("razorpay_signature"))) {
                return refusal("Payment signature does not match");
            }
            order.put("status", "paid").put("razorpay_payment_id", request.get("razorpay_payment_id"));
            Store.Account account = request.account;
            account.setBalance(account.balance() + amount.doubleValue());
            store.table("ledger").add(new JSONObject().put("customer_id", account.id()).put("created_at", now())
                    .put("credit_amount", HomeApi.money(amount.doubleValue())).put("debit_amount", "0.00").put("wallet_balance", account.get("balance"))
                    .put("remark", "Added by payment gateway, order " + order.getString("r_order_id"))
                    .put("transaction_type", TransactionTypes.ONLINE_PAYMENT.toString()));
            return new JSONObject().put("status", "1").toString();
        }));
    }

    /** The account's entries of a ledger table, newest first, within the optional from/to dates. */
    static String ledger(ServerStandIn.Request request, List<JSONObject> table) throws org.json.JSONException {
        String from = request.get("from_date");
        String to = request.get("to_date");
        List<JSONObject> entries = mine(table, request.account);
        entries.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        JSONArray rows = new JSONArray();
        for (JSONObject entry : entries) {
            String day = entry.getString("created_at").substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                rows.put(entry);
            }
        }
        return rows.toString();
    }

    /** The handler, run only for a valid session; otherwise the app is told the request failed. */
    static ServerStandIn.Endpoint signedIn(ServerStandIn.Endpoint handler) {
        return request -> request.account == null ? TransactionCodes.FAILURE.toString() : handler.handle(request);
    }

    static String refusal(String message) throws org.json.JSONException {
        return new JSONObject().put("status", "0").put("message", message).toString();
    }

    /** The records of the table that belong to the account. */
    static List<JSONObject> mine(List<JSONObject> table, Store.Account account) {
        List<JSONObject> records = new java.util.ArrayList<>();
        for (JSONObject record : table) {
            if (record.optString("customer_id").equals(account.id())) {
                records.add(record);
            }
        }
        return records;
    }

    /** A positive amount as typed, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount.stripTrailingZeros() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
