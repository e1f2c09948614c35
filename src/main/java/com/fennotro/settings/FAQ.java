/*
 * Fetches the frequently asked questions and lists them. onCreate reuses the transaction history
 * layout and requests FAQ with no parameters, and onResponse maps each reply object's question and
 * answer onto the platform's two-line list item. On an error no adapter is set.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the questions and their answers as FAQ gives them; without any it shows the empty view.
 */
public class FAQ extends AppCompatActivity implements ResponseListener {

    public ListView faqList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        faqList = findViewById(R.id.lvTransactions);
        faqList.setEmptyView(findViewById(R.id.tvEmpty));
        // An empty map is sent because FAQ needs no parameters; the reply arrives in onResponse.
        new ApiRequest2(this, this, ApiEndpoints.FAQ, new HashMap<>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            try {
                // Each element must have question and answer strings. A missing key ends the loop,
                // and the questions read before it are kept.
                JSONArray faqs = new JSONArray(response);
                for (int i = 0; i < faqs.length(); i++) {
                    JSONObject faq = faqs.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<>();
                    row.put("question", faq.getString("question"));
                    row.put("answer", faq.getString("answer"));
                    rows.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The question fills the first line (text1) and the answer the second (text2) of
            // simple_list_item_2.
            faqList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
