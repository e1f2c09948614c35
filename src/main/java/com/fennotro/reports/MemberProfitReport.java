/*
 * Shows the profit rows for one member plus a running total. onCreate adds a total footer, takes
 * the member from the Details extra, puts the name and display id in the subtitle, and sends the
 * member's customerId to MEMBER_PROFIT_REPORT. onResponse builds one map per reply entry for a
 * SimpleAdapter and adds up each profit as a BigDecimal for the footer. Without the Details extra
 * no request is made and the list stays empty.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.RequestDetails;
import app.core.ResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What this account earned on the transactions of the member in the Details extra (date, service,
 * amount and profit, as MEMBER_PROFIT_REPORT gives them), with the total under the list.
 */
public class MemberProfitReport extends AppCompatActivity implements ResponseListener {

    public ListView reportList;
    public TextView totalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        reportList = findViewById(R.id.lvTransactions);
        reportList.setEmptyView(findViewById(R.id.tvEmpty));
        // The footer is inflated with the list as parent but not attached, so it gets the list's
        // layout params. It is added here, before onResponse sets any adapter, and it cannot be
        // selected.
        totalView = (TextView) getLayoutInflater().inflate(R.layout.list_item, reportList, false);
        reportList.addFooterView(totalView, null, false);

        Intent intent = getIntent();
        // Only a caller that supplies the member gets a request; otherwise neither the subtitle
        // nor the footer text is set.
        if (intent.hasExtra("Details")) {
            RequestDetails member = (RequestDetails) intent.getSerializableExtra("Details");
            getSupportActionBar().setSubtitle(member.firstName + " " + member.lastName + " (" + member.displayId + ")");
            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppUtils.encode(member.customerId));
            new ApiRequest2(this, this, ApiEndpoints.MEMBER_PROFIT_REPORT, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<>();
                    row.put("date", jsonObject.getString("date"));
                    row.put("service", jsonObject.getString("service"));
                    // The amount shown is the raw string with a currency sign escape placed in
                    // front, while profit is formatted through the profit string resource.
                    row.put("amount", "\u20B9 " + jsonObject.getString("amount"));
                    row.put("profit", getString(R.string.profit, jsonObject.getString("profit")));
                    rows.add(row);
                    // Summing in BigDecimal keeps the decimals exact: profits of 1.10 and 2.25
                    // give 3.35, where double arithmetic could drift.
                    total = total.add(new BigDecimal(jsonObject.getString("profit")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing stopped early, the total covers only the rows read before the bad entry,
            // matching what the list shows.
            totalView.setText(getString(R.string.total_profit, total.toPlainString()));
            // The wallet row layout is reused: service goes to the type field, date to the date
            // field, profit to the amount field and the raw amount to the balance field.
            reportList.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item_wallet, new String[]{"service", "date", "profit", "amount"},
                    new int[]{R.id.tvTransactionType, R.id.tvDate, R.id.tvAmount, R.id.tvBalance}));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
