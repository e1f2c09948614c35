package com.fennotro.wallet.money_transfer;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiRequest2;
import app.core.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A money-transfer screen that lists the rows one endpoint answers, a line of text each, with the empty view
 * when there are none.
 */
public abstract class MoneyTransferList extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    public JSONArray rows = new JSONArray();

    /** Shows the layout (its list lvTransactions, empty view tvEmpty) under the title. */
    public void show(int layout, int title) {
        setContentView(layout);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = findViewById(R.id.lvTransactions);
        listView.setEmptyView(findViewById(R.id.tvEmpty));
    }

    public void load(String endpoint, HashMap<String, String> params) {
        new ApiRequest2(this, this, endpoint, params, this, true).execute();
    }

    /** The text shown for one row. */
    public abstract String row(JSONObject item) throws JSONException;

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            ArrayList<String> texts = new ArrayList<>();
            try {
                rows = new JSONArray(response);
                for (int i = 0; i < rows.length(); i++) {
                    texts.add(row(rows.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, texts));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
