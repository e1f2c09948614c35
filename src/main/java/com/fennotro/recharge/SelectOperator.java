/*
 * Operator picker started for a result: it lists OperatorInfo entries that are either passed in or
 * loaded from the server, and a tap on a row returns that operator's id and name with RESULT_OK
 * and closes the screen. Entries parsed from the server carry no bitmap, so their rows draw from
 * the icon field.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.OperatorInfo;
import app.core.ResponseListener;
import app.core.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the operators of a service to pick one. They come in the OperatorList extra; without it
 * the screen loads the operators of the ServiceType itself (DTH_OPERATORS, GAS_OPERATORS, or
 * OPERATORS for the other services). The chosen operator goes back as OperatorID and OperatorName.
 */
public class SelectOperator extends AppCompatActivity implements ResponseListener {

    public ListView operatorList;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        getSupportActionBar().setTitle(R.string.recharge_select_operator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorList = findViewById(R.id.lvOperators);
        // tvEmpty shows while the list has no adapter or an empty one, so it is visible before the
        // reply arrives and after a reply with no operators.
        operatorList.setEmptyView(findViewById(R.id.tvEmpty));

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorList")) {
            // This unchecked cast is what the @SuppressWarnings on onCreate covers; the extra must
            // hold an ArrayList of OperatorInfo.
            showOperators((ArrayList<OperatorInfo>) intent.getSerializableExtra("OperatorList"));
        } else {
            String serviceType = intent.getStringExtra("ServiceType");
            // Exact, case-sensitive match: "GAS" and "DTH" get their own lists; any other value,
            // such as "Prepaid-Mobile" or "Insurance" from PaymentForm, or a missing extra, goes
            // to OPERATORS.
            String url = "GAS".equals(serviceType) ? ApiEndpoints.GAS_OPERATORS : "DTH".equals(serviceType) ? ApiEndpoints.DTH_OPERATORS : ApiEndpoints.OPERATORS;
            HashMap<String, String> params = new HashMap<>();
            // The service name goes as the service parameter whichever endpoint is chosen.
            params.put("service", AppUtils.encode(serviceType));
            new ApiRequest2(this, this, url, params, this, true).execute();
        }
    }

    /**
     * The reply "1" means no package is assigned; anything else is the operator list.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Checked before parsing, because "1" is not a JSON array and would make the JSONArray
            // constructor throw.
            if (response.equals("1")) {
                AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                ArrayList<OperatorInfo> operators = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element needs operator_id, operator_name and icon; getString throws
                        // if one is missing, which ends the loop at that element.
                        operators.add(new OperatorInfo(jsonObject.getString("operator_id"), jsonObject.getString("operator_name"), jsonObject.getString("icon"), null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                }
                // Runs after the catch too, so a reply that fails part way still lists the
                // operators parsed before the failure, and one that fails at once shows the empty
                // view.
                showOperators(operators);
            }
        }
    }

    public void showOperators(ArrayList<OperatorInfo> operators) {
        operatorList.setAdapter(new OperatorAdapter(this, R.layout.operator_list_item, operators));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class OperatorAdapter extends ArrayAdapter<OperatorInfo> {

        public Context context;
        public int layoutId;
        public ArrayList<OperatorInfo> operators;

        /**
         * The same list goes to ArrayAdapter and into this field, so getView reads each position
         * from the list the adapter was built with.
         */
        public OperatorAdapter(Context context, int layoutId, ArrayList<OperatorInfo> operators) {
            super(context, layoutId, operators);
            this.context = context;
            this.layoutId = layoutId;
            this.operators = operators;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView operatorName = view.findViewById(R.id.tvOperator);

            // final so the click listener below can read it.
            final OperatorInfo operator = operators.get(position);
            operatorName.setText(operator.operatorName);
            // A passed-in OperatorInfo may carry a ready bitmap, which is used instead of loading
            // from icon.
            if (operator.image != null) {
                operatorImage.setImageBitmap(operator.image);
            } else {
                AppUtils.setOperatorImage(context, operatorImage, operator.icon);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PaymentForm reads these two extras under request code 9876; finish hands
                    // them back to the caller.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("OperatorID", operator.operatorId);
                    returnIntent.putExtra("OperatorName", operator.operatorName);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
