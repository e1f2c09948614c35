/*
 * Lists DTH plans for the operator given in the launch extras and returns the chosen plan's amount
 * to the caller. onCreate requests the plans, and onResponse parses the JSON into DTHPlan objects,
 * each holding its validities, then hands them to DTHPlanAdapter. Each row shows one chip per
 * validity; checking a chip writes that validity's amount into the row. Tapping the row returns
 * that amount as the "Amount" extra and closes the screen.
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.ViewUtils;

import app.util.FieldValidator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHPlansActivity extends AppCompatActivity implements ResponseListener {

    public ListView plansList;

    @Override
    public void onResponse(String response, boolean error) {
        // When error is true nothing is parsed and no adapter is set, so the list keeps showing
        // the empty view.
        if (!error) {
            DTHPlanAdapter adapter;
            ArrayList<DTHPlan> plans = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(response);
                // The expected shape is status "1" with message.Plan as an array of objects
                // carrying rs, desc and plan_name. Any other status is shown as an error message,
                // and the list is left empty.
                if (root.getString("status").equals("1")) {
                    JSONObject message = root.getJSONObject("message");
                    JSONArray planArray = message.getJSONArray("Plan");
                    for (int i = 0; i < planArray.length(); i++) {
                        JSONObject planObject = planArray.getJSONObject(i);
                        JSONObject amounts = planObject.getJSONObject("rs");
                        String description = planObject.getString("desc");
                        String planName = planObject.getString("plan_name");
                        ArrayList<DTHPlanValidity> validities = new ArrayList<>();
                        // "rs" maps each validity name to its amount; split it into single entries to read the keys in order
                        String entriesText = amounts.toString().substring(1, amounts.toString().length() - 1);
                        String[] entries = entriesText.split(",");
                        for (int j = 0; j < entries.length; j++) {
                            JSONObject entry = new JSONObject("{" + entries[j] + "}");
                            String validityName = entry.keys().next();
                            String amount = amounts.getString(validityName);
                            // The constructor takes the amount first and then the name, so the
                            // example yields (199, 1 Month) and (550, 3 Months).
                            validities.add(new DTHPlanValidity(amount, validityName));
                        }
                        plans.add(new DTHPlan(planName, description, validities));
                    }
                } else {
                    String message = root.getString("message");
                    AppUtils.showMessage(DTHPlansActivity.this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                // A parse failure stops the loop but keeps the plans added so far, and those are
                // still shown below.
                e.printStackTrace();
            }
            // The adapter is set after success, a non-"1" status or a parse error alike, so the
            // list always reflects this response.
            adapter = new DTHPlanAdapter(DTHPlansActivity.this, R.layout.dth_plan_view, plans);
            plansList.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        plansList = (ListView)findViewById(R.id.lvPlans);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorID")) {
            String operatorId = intent.getStringExtra("OperatorID");
            HashMap<String, String> param = new HashMap<>();
            param.put("operator_id", AppUtils.encode(operatorId));
            new ApiRequest2(this, this, ApiEndpoints.DTH_PLANS, param, this, true).send();
        }

        // The empty layout is added to the content with the list's layout params and registered as
        // the list's empty view, shown while the list has no rows.
        View view = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(view, plansList.getLayoutParams());
        plansList.setEmptyView(view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds one row per DTHPlan from layoutResId and keeps the same list it passes to
     * ArrayAdapter.
     */
    public class DTHPlanAdapter extends ArrayAdapter<DTHPlan> {

        public Context context;
        public int layoutResId;
        public ArrayList<DTHPlan> plans;

        public DTHPlanAdapter(Context context, int layoutResId, ArrayList<DTHPlan> plans) {
            super(context, layoutResId, plans);
            this.context = context;
            this.layoutResId = layoutResId;
            this.plans = plans;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row's chips and listeners are built
            // from scratch.
            LayoutInflater inflater = LayoutInflater.from(context);
            View rowView = inflater.inflate(layoutResId, null);

            TextView planAmount = (TextView)rowView.findViewById(R.id.tvPlanAmount);
            TextView description = (TextView)rowView.findViewById(R.id.tvDescription);
            TextView planName = (TextView)rowView.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = (ChipGroup)rowView.findViewById(R.id.chipGroup);

            final DTHPlan currentItem = plans.get(position);
            description.setText(currentItem.description);
            planName.setText(currentItem.planName);

            chipGroup.removeAllViews();
            for (int i = 0; i < currentItem.validities.size(); i++) {
                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);
                final DTHPlanValidity validity = currentItem.validities.get(i);
                chip.setText(validity.validityName);
                // Only checking a chip updates the amount; unchecking leaves the last value shown.
                chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            BigDecimal amount;
                            try {
                                // stripTrailingZeros followed by toPlainString turns "199.00" into
                                // "199" and "1.50" into "1.5"; text that is not a number shows
                                // "0".
                                amount = new BigDecimal(validity.amount.trim());
                            } catch (Exception e) {
                                amount = BigDecimal.ZERO;
                            }
                            planAmount.setText(amount.stripTrailingZeros().toPlainString());
                        }
                    }
                });
                // The first chip is checked after its listener is attached, so the listener fires
                // and the row starts with the first validity's amount.
                if (i == 0) {
                    chip.setChecked(true);
                }
                chipGroup.addView(chip);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // planAmount is passed to putTextExtra under "Amount", so the caller gets the
                    // amount of the validity last checked in this row.
                    Intent returnIntent = new Intent(context, DTHActivity.class);
                    FieldValidator.putTextExtra(planAmount, returnIntent, "Amount");
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(rowView);

            return rowView;
        }
    }

    /**
     * Holds one parsed plan: its name, its description, and its validities in the order they were
     * read from rs.
     */
    public class DTHPlan {
        public String planName, description;
        public ArrayList<DTHPlanValidity> validities;

        public DTHPlan(String planName, String description, ArrayList<DTHPlanValidity> validities) {
            this.planName = planName;
            this.description = description;
            this.validities = validities;
        }
    }

    /**
     * Holds one validity of a plan: its display name and its amount, kept as the raw text from rs
     * and parsed only when its chip is checked.
     */
    public class DTHPlanValidity {
        public String amount, validityName;

        public DTHPlanValidity(String amount, String validityName) {
            this.amount = amount;
            this.validityName = validityName;
        }
    }
}
