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
import app.core.TransactionStatus;
import app.core.TransactionTypes;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTransferApi {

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

        registerDmt(server);
        registerAeps(server);
    }

    /**
     * DMT: senders (a new one verified by a code the stand-in makes), their beneficiaries,
     * transfers from the DMT wallet with the charge of their slab and the account's earning on
     * each, the DMT ledger, the charge slabs, and disputes on the account's transactions.
     */
    private static void registerDmt(ServerStandIn server) {
        Store store = server.store;
        JSONArray slabs = store.seed("money_transfer").optJSONArray("dmt_charges");

        server.on("dmt_sender", WalletApi.signedIn(request -> {
            JSONObject sender = dmtSender(store, request);
            return (sender != null && sender.getString("verified").equals("1") ? TransactionCodes.REGISTERED : TransactionCodes.MOBILE_NOT_FOUND).toString();
        }));

        server.on("dmt_sender_registration", WalletApi.signedIn(request -> {
            JSONObject sender = dmtSender(store, request);
            String mobile = request.get("mobile");
            if (request.get("name").trim().isEmpty() || sender != null && sender.getString("verified").equals("1")) {
                return TransactionCodes.FAILURE.toString();
            }
            if (sender == null) {
                sender = new JSONObject().put("customer_id", request.account.id()).put("mobile", mobile);
                store.table("dmt_senders").add(sender);
            }
            sender.put("name", request.get("name").trim()).put("verified", "0");
            synchronized (MoneyTransferApi.class) {
                DMT_CODES.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            }
            return TransactionCodes.SUCCESS.toString();
        }));

        server.on("dmt_verify_sender", WalletApi.signedIn(request -> {
            JSONObject sender = dmtSender(store, request);
            if (sender == null || !request.get("otp").equals(dmtCodeSentTo(request.get("mobile")))) {
                return TransactionCodes.FAILURE.toString();
            }
            sender.put("verified", "1");
            return TransactionCodes.SUCCESS.toString();
        }));

        server.on("dmt_beneficiaries", WalletApi.signedIn(request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject beneficiary : dmtBeneficiaries(store, request)) {
                rows.put(new JSONObject(beneficiary.toString()).put("account_number", lastDigits(beneficiary)));
            }
            return rows.toString();
        }));

        server.on("dmt_add_beneficiary", WalletApi.signedIn(request -> {
            JSONObject sender = dmtSender(store, request);
            boolean known = false;
            for (JSONObject beneficiary : dmtBeneficiaries(store, request)) {
                known |= beneficiary.getString("account_number").equals(request.get("account_number"));
            }
            if (sender == null || !sender.getString("verified").equals("1") || known || request.get("bank_name").isEmpty()
                    || request.get("account_holder_name").isEmpty() || request.get("account_number").isEmpty()
                    || !request.get("ifsc_code").matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                return TransactionCodes.FAILURE.toString();
            }
            store.table("dmt_beneficiaries").add(new JSONObject().put("beneficiary_id", String.valueOf(store.table("dmt_beneficiaries").size() + 1))
                    .put("customer_id", request.account.id()).put("mobile", request.get("mobile")).put("name", request.get("account_holder_name"))
                    .put("bank_name", request.get("bank_name")).put("account_number", request.get("account_number")).put("ifsc_code", request.get("ifsc_code")));
            return TransactionCodes.SUCCESS.toString();
        }));

        server.on("dmt_wallet_balance", WalletApi.signedIn(request -> new JSONObject()
                .put("balance", request.account.data.optString("dmt_wallet_balance", "0.00")).toString()));

        // Debits the amount and its slab's charge from the DMT wallet; the reply carries the transfer as its history row.
        server.on("dmt_transfer", WalletApi.signedIn(request -> {
            Store.Account account = request.account;
            JSONObject beneficiary = null;
            for (JSONObject mine : dmtBeneficiaries(store, request)) {
                beneficiary = mine.getString("beneficiary_id").equals(request.get("beneficiary_id")) ? mine : beneficiary;
            }
            BigDecimal amount = WalletApi.amount(request.get("amount"));
            JSONObject slab = null;
            for (int i = 0; amount != null && i < slabs.length(); i++) {
                JSONObject each = slabs.getJSONObject(i);
                slab = amount.compareTo(new BigDecimal(each.getString("min_amount"))) >= 0
                        && amount.compareTo(new BigDecimal(each.getString("max_amount"))) <= 0 ? each : slab;
            }
            if (beneficiary == null) {
                return WalletApi.refusal("Beneficiary not found");
            }
            if (slab == null) {
                return WalletApi.refusal("Enter an amount that a charge slab covers");
            }
            BigDecimal debit = amount.add(new BigDecimal(slab.getString("charge")));
            BigDecimal balance = new BigDecimal(account.data.optString("dmt_wallet_balance", "0.00")).subtract(debit);
            if (balance.signum() < 0) {
                return WalletApi.refusal("Low DMT wallet balance for the amount and its charge of " + slab.getString("charge"));
            }
            account.put("dmt_wallet_balance", HomeApi.money(balance.doubleValue()));
            String id = String.valueOf(10001 + store.table("dmt_transfers").size());
            String now = WalletApi.now();
            JSONObject transfer = new JSONObject().put("customer_id", account.id()).put("mobile", request.get("mobile"))
                    .put("beneficiary_id", beneficiary.getString("beneficiary_id")).put("operator_id", "")
                    .put("operator_name", beneficiary.getString("name") + " - " + beneficiary.getString("bank_name"))
                    .put("number", lastDigits(beneficiary)).put("status", TransactionStatus.SUCCESS.toString())
                    .put("recharge_amount", HomeApi.money(amount.doubleValue())).put("recharge_date", now).put("txn_id", "DMT" + id)
                    .put("operator_reference", "RRN" + id).put("circle_id", "").put("circle_name", "").put("service", "DMT")
                    .put("api_message", "Charge \u20b9 " + slab.getString("charge")).put("icon", "");
            store.table("dmt_transfers").add(transfer);
            store.table("dmt_ledger").add(new JSONObject().put("customer_id", account.id()).put("created_at", now)
                    .put("credit_amount", "0.00").put("debit_amount", HomeApi.money(debit.doubleValue()))
                    .put("wallet_balance", account.get("dmt_wallet_balance")).put("remark", "Transfer DMT" + id + " to " + beneficiary.getString("name"))
                    .put("transaction_type", TransactionTypes.DMT.toString()));
            store.table("dmt_earnings").add(new JSONObject().put("customer_id", account.id()).put("txn_id", "DMT" + id)
                    .put("amount", transfer.getString("recharge_amount")).put("earning", slab.getString("commission")).put("created_at", now));
            return new JSONObject().put("status", "1").put("transaction", transfer).toString();
        }));

        server.on("dmt_transactions", WalletApi.signedIn(request -> newestFirst(store.table("dmt_transfers"), request.account)));

        server.on("dmt_wallet_summary", WalletApi.signedIn(request -> WalletApi.ledger(request, store.table("dmt_ledger"))));

        server.on("dmt_earnings", WalletApi.signedIn(request -> newestFirst(store.table("dmt_earnings"), request.account)));

        server.on("dmt_charges", WalletApi.signedIn(request -> slabs.toString()));

        server.on("dispute", WalletApi.signedIn(request -> {
            String id = request.get("txn_id");
            boolean known = false;
            for (String table : new String[]{"recharges", "dmt_transfers"}) {
                for (JSONObject transaction : WalletApi.mine(store.table(table), request.account)) {
                    known |= transaction.getString("txn_id").equals(id);
                }
            }
            if (!known) {
                return WalletApi.refusal("Transaction " + id + " not found");
            }
            store.table("disputes").add(new JSONObject().put("customer_id", request.account.id()).put("txn_id", id)
                    .put("reason", request.get("reason").trim()).put("status", TransactionStatus.PENDING.toString()).put("created_at", WalletApi.now()));
            return new JSONObject().put("status", "1").put("message", "Dispute raised for transaction " + id).toString();
        }));
    }

    private static final Map<String, String> DMT_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** For tests: the code last sent to a new DMT sender's mobile number, as the sender reads it. */
    public static synchronized String dmtCodeSentTo(String mobile) {
        return DMT_CODES.get(mobile);
    }

    /** The account's DMT sender with the request's mobile number, or null. */
    private static JSONObject dmtSender(Store store, ServerStandIn.Request request) {
        for (JSONObject sender : WalletApi.mine(store.table("dmt_senders"), request.account)) {
            if (sender.optString("mobile").equals(request.get("mobile"))) {
                return sender;
            }
        }
        return null;
    }

    private static List<JSONObject> dmtBeneficiaries(Store store, ServerStandIn.Request request) {
        List<JSONObject> beneficiaries = WalletApi.mine(store.table("dmt_beneficiaries"), request.account);
        beneficiaries.removeIf(beneficiary -> !beneficiary.optString("mobile").equals(request.get("mobile")));
        return beneficiaries;
    }

    /** The beneficiary's account number as shown: its last four digits. */
    private static String lastDigits(JSONObject beneficiary) {
        String number = beneficiary.optString("account_number");
        return "XXXX" + number.substring(Math.max(0, number.length() - 4));
    }

    /** The account's records of the table, the last added first. */
    private static String newestFirst(List<JSONObject> table, Store.Account account) {
        List<JSONObject> records = WalletApi.mine(table, account);
        Collections.reverse(records);
        return new JSONArray(records).toString();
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
