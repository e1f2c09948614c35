/*
 * Lets the user pick one promocode and returns it to the activity that started this screen.
 * onCreate sends the recharge amount, operator and service type from the launching intent to
 * PROMOCODES, with this activity as the listener. onResponse turns the JSON reply into Promocode
 * objects and gives them to PromocodeAdapter. A tap on a row sets RESULT_OK with that code's
 * fields and closes the screen, so the caller reads the choice in its activity result.
 */
package com.fennotro.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the promocodes the server offers for the recharge_amount, operator_id and service_type
 * extras. The chosen one goes back as promocode_id, promocode and description.
 */
public class SelectPromocode extends AppCompatActivity implements ResponseListener {

    /**
     * Found in onCreate and used again in onResponse, so onCreate must run first; its empty view
     * shows until an adapter with rows is set.
     */
    public ListView promocodeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setTitle(R.string.recharge_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        promocodeList = findViewById(R.id.lvPromocodes);
        promocodeList.setEmptyView(findViewById(R.id.tvEmpty));

        Intent intent = getIntent();
        HashMap<String, String> params = new HashMap<>();
        // Each extra is passed through AppUtils.encode before it is sent, in the same way for all
        // three keys.
        params.put("recharge_amount", AppUtils.encode(intent.getStringExtra("recharge_amount")));
        params.put("operator_id", AppUtils.encode(intent.getStringExtra("operator_id")));
        params.put("service_type", AppUtils.encode(intent.getStringExtra("service_type")));
        // The reply comes back through onResponse, because this activity is passed as the
        // ResponseListener.
        new ApiRequest2(this, this, ApiEndpoints.PROMOCODES, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error nothing is changed, so the list keeps no adapter and the empty view stays
        // visible.
        if (!error) {
            ArrayList<Promocode> promocodes = new ArrayList<>();
            try {
                // The reply must be a JSON array of objects that each have promocode_id, promocode
                // and description. A missing key throws partway through, and the codes read before
                // that point are still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    promocodes.add(new Promocode(jsonObject.getString("promocode_id"), jsonObject.getString("promocode"), jsonObject.getString("description")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set even after a parse failure, so an empty or partial list still replaces the empty
            // state correctly.
            promocodeList.setAdapter(new PromocodeAdapter(this, R.layout.promocode_list_item, promocodes));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds one reply entry; promocodeId goes back to the caller, and the other two fields are
     * shown and returned as well.
     */
    public class Promocode {
        public String promocodeId, promocode, description;

        public Promocode(String promocodeId, String promocode, String description) {
            this.promocodeId = promocodeId;
            this.promocode = promocode;
            this.description = description;
        }
    }

    /**
     * Keeps its own reference to the list because getView reads rows from it by position.
     */
    public class PromocodeAdapter extends ArrayAdapter<Promocode> {

        public Context context;
        public int layoutId;
        public ArrayList<Promocode> promocodes;

        public PromocodeAdapter(Context context, int layoutId, ArrayList<Promocode> promocodes) {
            super(context, layoutId, promocodes);
            this.context = context;
            this.layoutId = layoutId;
            this.promocodes = promocodes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own click listener bound to its own entry.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView promocodeText = view.findViewById(R.id.tvPromocode);
            TextView descriptionText = view.findViewById(R.id.tvDescription);

            // Final so the click listener below can capture the entry for this position.
            final Promocode promocode = promocodes.get(position);
            promocodeText.setText(promocode.promocode);
            descriptionText.setText(promocode.description);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("promocode_id", promocode.promocodeId);
                    returnIntent.putExtra("promocode", promocode.promocode);
                    returnIntent.putExtra("description", promocode.description);
                    // The result must be set before finish so the caller receives RESULT_OK and
                    // the three extras.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
