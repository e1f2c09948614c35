/*
 * The server stand-in's money-transfer endpoints: the money-transfer wallet and its account
 * flags, the activation request for money transfer (DMT) and AEPS, and AEPS settlement.
 * An account's DMT and AEPS are offered by its "Money Transfer" and "AEPS" services and active
 * by its money_transfer_status and aeps_status; dmt_wallet_balance is its money-transfer wallet.
 */
package com.fennotro.server;

import app.core.RequestType;
import app.core.SettlementType;
import app.core.TransactionCodes;
import app.core.TransactionTypes;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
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
        registerAeps(server);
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

    /**
     * AEPS settlement: the AEPS balance and ledger, the bank accounts added to a registered
     * settlement account, and settling the balance to a wallet or to one of those accounts.
     */
    private static void registerAeps(ServerStandIn server) {
        Store store = server.store;

        server.on("aeps_balance", WalletApi.signedIn(request -> new JSONObject()
                .put("balance", request.account.data.optString("aeps_balance", "0.00")).toString()));

        server.on("aeps_wallet_summary", WalletApi.signedIn(request -> WalletApi.ledger(request, store.table("aeps_ledger"))));

        server.on("aeps_settlement", WalletApi.signedIn(request -> {
            Store.Account account = request.account;
            boolean dmt = request.get("settlement_type").equals(SettlementType.DMT.toString());
            BigDecimal amount = debitAeps(store, account, request.get("amount"), dmt ? "Settled to the money transfer wallet" : "Settled to the wallet");
            if (amount == null) {
                return TransactionCodes.TRANSFER_FAILED.toString();
            }
            if (dmt) {
                account.put("dmt_wallet_balance", HomeApi.money(account.data.optDouble("dmt_wallet_balance", 0) + amount.doubleValue()));
            } else {
                account.setBalance(account.balance() + amount.doubleValue());
            }
            store.table(dmt ? "dmt_ledger" : "ledger").add(entry(account, HomeApi.money(amount.doubleValue()), "0.00",
                    account.get(dmt ? "dmt_wallet_balance" : "balance"), "AEPS settlement"));
            return TransactionCodes.TRANSFER_SUCCESS.toString();
        }));

        server.on("aeps_beneficiaries", WalletApi.signedIn(request ->
                new JSONArray(WalletApi.mine(store.table("aeps_beneficiaries"), request.account)).toString()));

        server.on("aeps_add_beneficiary", WalletApi.signedIn(request -> {
            String number = request.get("account_number");
            boolean added = false;
            for (JSONObject beneficiary : WalletApi.mine(store.table("aeps_beneficiaries"), request.account)) {
                added |= beneficiary.getString("account_number").equals(number);
            }
            if (added || WalletApi.mine(store.table("aeps_settlement_accounts"), request.account).isEmpty()
                    || request.get("account_holder_name").isEmpty() || !number.matches("[0-9]+")
                    || !request.get("ifsc_code").matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                return TransactionCodes.FAILURE.toString();
            }
            store.table("aeps_beneficiaries").add(new JSONObject().put("customer_id", request.account.id())
                    .put("beneficiary_id", String.valueOf(store.table("aeps_beneficiaries").size() + 1))
                    .put("account_holder_name", request.get("account_holder_name")).put("account_number", number)
                    .put("ifsc_code", request.get("ifsc_code")));
            return TransactionCodes.SUCCESS.toString();
        }));

        server.on("aeps_fund_transfer", WalletApi.signedIn(request -> {
            JSONObject to = null;
            for (JSONObject beneficiary : WalletApi.mine(store.table("aeps_beneficiaries"), request.account)) {
                to = beneficiary.getString("beneficiary_id").equals(request.get("beneficiary_id")) ? beneficiary : to;
            }
            BigDecimal amount = to == null ? null : debitAeps(store, request.account, request.get("amount"),
                    "Settled to bank account " + to.getString("account_number"));
            if (amount == null) {
                return TransactionCodes.TRANSFER_FAILED.toString();
            }
            store.table("aeps_settlements").add(new JSONObject().put("customer_id", request.account.id())
                    .put("beneficiary_id", to.getString("beneficiary_id")).put("amount", HomeApi.money(amount.doubleValue()))
                    .put("created_at", WalletApi.now()));
            return TransactionCodes.TRANSFER_SUCCESS.toString();
        }));
    }

    /** Takes a valid amount, at most the AEPS balance, off that balance with an AEPS ledger entry; null if it can't. */
    private static BigDecimal debitAeps(Store store, Store.Account account, String text, String remark) throws JSONException {
        BigDecimal amount = WalletApi.amount(text);
        BigDecimal balance = new BigDecimal(account.data.optString("aeps_balance", "0.00"));
        if (amount == null || amount.compareTo(balance) > 0) {
            return null;
        }
        account.put("aeps_balance", HomeApi.money(balance.subtract(amount).doubleValue()));
        store.table("aeps_ledger").add(entry(account, "0.00", HomeApi.money(amount.doubleValue()), account.get("aeps_balance"), remark));
        return amount;
    }

    /** A settlement entry for a ledger table. */
    private static JSONObject entry(Store.Account account, String credit, String debit, String balance, String remark) throws JSONException {
        return new JSONObject().put("customer_id", account.id()).put("created_at", WalletApi.now()).put("credit_amount", credit)
                .put("debit_amount", debit).put("wallet_balance", balance).put("remark", remark)
                .put("transaction_type", TransactionTypes.SETTLEMENT.toString());
    }
}
