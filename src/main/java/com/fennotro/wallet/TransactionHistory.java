/*
 * Fetches and lists the transactions for one recharge. onCreate sends the recharge_id extra to the
 * URL in endpoint. onResponse turns each reply object into a TransactionItem2 through the static
 * item and gives the list to adapter. Both item and adapter are public, so other screens and
 * subclasses can reuse the parsing and the row adapter.
 */
package com.fennotro.wallet;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.TransactionHistoryAdapter;
import app.core.TransactionItem2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the transactions of the recharge in the recharge_id extra, as RECHARGE_TRANSACTIONS gives
 * them; a row opens TransactionHistoryDetails.
 */
public class TransactionHistory extends AppCompatActivity implements ResponseListener {

    public ListView transactionList;
    /** Where the rows come from; another history screen sets its own. */
    public String endpoint = ApiEndpoints.RECHARGE_TRANSACTIONS;

    /**
     * Subclasses that call super.onCreate first get this title, then can replace it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionList = findViewById(R.id.lvTransactions);
        transactionList.setEmptyView(findViewById(R.id.tvEmpty));

        HashMap<String, String> params = new HashMap<>();
        // A missing extra gives null here, which is passed to AppUtils.encode unchanged.
        params.put("recharge_id", AppUtils.encode(getIntent().getStringExtra("recharge_id")));
        // endpoint is read at this point, so a subclass must assign it before super.onCreate runs,
        // for example in a field initializer.
        new ApiRequest2(this, this, endpoint, params, this, true).execute();
    }

    /**
     * The rows have the shape of MEMBER_TRANSACTIONS; amounts lose trailing zeros and dates show
     * as dd/MM/yyyy hh:mm:ss aa, as in the member report.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            ArrayList<TransactionItem2> items = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A missing required key throws out of item and ends the loop, and the rows
                    // parsed before it are still shown.
                    items.add(item(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Going through adapter lets a subclass supply a different adapter without repeating
            // the parsing.
            transactionList.setAdapter(adapter(items));
        }
    }

    /** One row of the reply as the details screen takes it. */
    public static TransactionItem2 item(JSONObject jsonObject) throws JSONException {
        // A missing or non-numeric recharge_amount becomes zero instead of failing the whole row.
        BigDecimal amount;
        try {
            amount = new BigDecimal(jsonObject.getString("recharge_amount"));
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // The current time is the fallback, so a date that fails to parse shows as now.
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.getString("recharge_date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stripTrailingZeros followed by toPlainString turns "150.50" into "150.5" and "100.00"
        // into "100", not into the exponent form "1E+2".
        return new TransactionItem2(jsonObject.getString("operator_id"), jsonObject.getString("operator_name"),
                jsonObject.getString("number"), jsonObject.getString("status"), amount.stripTrailingZeros().toPlainString(),
                jsonObject.getString("txn_id"), new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date),
                jsonObject.getString("operator_reference"), jsonObject.getString("circle_id"), jsonObject.getString("circle_name"),
                jsonObject.getString("service"), jsonObject.getString("api_message"), jsonObject.getString("icon"));
    }

    /** The list's adapter; its rows open TransactionHistoryDetails. */
    public TransactionHistoryAdapter adapter(ArrayList<TransactionItem2> items) {
        // Each call builds a new adapter over the list it is given.
        return new TransactionHistoryAdapter(this, R.layout.list_item_transaction, items, false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
