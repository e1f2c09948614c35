/*
 * Looks up a customer's details for a chosen operator. On creation it requests the operator list
 * and shows it in a grid where one item can be selected. Proceed checks the choice and the
 * customer number, then requests the details and shows the reply in a dialog. Both requests report
 * to the same onResponse, so currentState is set to stateOperators or stateDetails just before
 * each request and tells onResponse how to parse the reply. The selected grid position, held in
 * the adapter, is read again when the dialog is built.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.OperatorInfo;
import app.core.ResponseListener;
import app.core.ViewUtils;

import app.util.FieldValidator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeavyRefresh extends AppCompatActivity implements ResponseListener {

    // Tracks which request the next response belongs to
    public Integer currentState = 0;
    /**
     * onResponse handles only these two values; with any other currentState, including the initial
     * 0, a reply is ignored.
     */
    public final Integer stateOperators = 1, stateDetails = 2;
    public GridView operatorGrid;
    public EditText customerNumberInput;
    public Button proceedButton;

    /**
     * selectedPosition is -1 until the user taps an item, and onProceedClick treats any negative
     * value as no selection.
     */
    public class OperatorAdapter extends ArrayAdapter<OperatorInfo> {

        public Context context;
        public int layoutResource;
        public ArrayList<OperatorInfo> operators;
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, int resource, ArrayList<OperatorInfo> operators) {
            super(context, resource, operators);
            this.context = context;
            this.layoutResource = resource;
            this.operators = operators;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh view is inflated on each call and convertView is not reused, so the
            // highlight and the click listener are always set on a new view for this position.
            View view = inflater.inflate(layoutResource, null);

            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView operatorNameText = view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);
            OperatorInfo operatorModel = operators.get(position);

            operatorNameText.setText(operatorModel.operatorName);
            AppUtils.loadImage(context, operatorImage, operatorModel.icon);

            // Only the item at selectedPosition gets the primary-color border and the visible
            // triangle. Every other item gets the gray border with the triangle hidden.
            if (selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the tapped position and calling notifyDataSetChanged redraws every
                    // item. If item 0 was chosen and item 2 is tapped, item 0 goes back to gray
                    // and item 2 gets the border.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // The state is set before the request so that the reply is parsed as the operator list.
        currentState = stateOperators;
        new ApiRequest2(HeavyRefresh.this, HeavyRefresh.this, ApiEndpoints.HEAVY_REFRESH_OPERATORS, new HashMap<String, String>(), this, Boolean.TRUE).execute();

        ViewUtils.applyClickEffect(proceedButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped here, and nothing is shown to the user for them.
        if (!isError) {
            if (currentState.compareTo(stateOperators) == 0) {
                // A reply of exactly "1" shows a message and leaves the grid without an adapter,
                // so Proceed then warns that no operator is chosen.
                if (response.equals("1")) {
                    AppUtils.showMessage(HeavyRefresh.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<OperatorInfo> operatorList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");

                            OperatorInfo operatorModel = new OperatorInfo(operatorId, operatorName, operatorImage, null);
                            operatorList.add(operatorModel);
                        }
                    } catch (JSONException e) {
                        // On a parse failure, the operators read before the bad entry are kept and
                        // the adapter is still set, so the grid can show a partial list.
                        e.printStackTrace();
                        AppUtils.showMessage(HeavyRefresh.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    }

                    OperatorAdapter adapter = new OperatorAdapter(HeavyRefresh.this, R.layout.operator_view_1, operatorList);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (currentState.compareTo(stateDetails) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any missing key throws and lands in the catch below, including customerName
                    // on success, so no dialog appears.
                    String status = jsonObject.getString("status");
                    String desc = jsonObject.getString("desc");

                    AlertDialog.Builder builder = new AlertDialog.Builder(HeavyRefresh.this);
                    LayoutInflater inflater = LayoutInflater.from(HeavyRefresh.this);
                    View dialogView = inflater.inflate(R.layout.heavy_refresh_dialog, null);

                    TextView descriptionText = dialogView.findViewById(R.id.tvDescription);
                    ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                    TextView operatorNameText = dialogView.findViewById(R.id.tvOperator);
                    TextView customerNumberText = dialogView.findViewById(R.id.tvCustomerNumber);
                    TextView customerNameText = dialogView.findViewById(R.id.tvCustomerName);
                    ImageView statusImage = dialogView.findViewById(R.id.ivStatus);
                    Button okButton = dialogView.findViewById(R.id.btnOk);

                    descriptionText.setText(desc);
                    // Status "1" is the success case: the customer name is filled in and a green
                    // check is shown. Any other value shows a red cancel icon with only the
                    // description.
                    if (status.equals("1")) {
                        customerNameText.setText(jsonObject.getString("customerName"));
                        statusImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        statusImage.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }

                    // The number shown is read again from the input at reply time, not kept from
                    // when the request was sent.
                    customerNumberText.setText(customerNumberInput.getText().toString().trim());

                    // This relies on the selection made before Proceed; the adapter's
                    // selectedPosition must still point at the operator used for the request.
                    OperatorAdapter adapterOperator = (OperatorAdapter) operatorGrid.getAdapter();
                    OperatorInfo operatorModel = adapterOperator.getItem(adapterOperator.selectedPosition);
                    operatorNameText.setText(operatorModel.operatorName);
                    AppUtils.loadImage(HeavyRefresh.this, operatorImage, operatorModel.icon);

                    // Custom content view, not cancelable
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Only a successful lookup closes the activity. After a failure the
                            // dialog just closes, so the user can change the operator or number
                            // and proceed again.
                            if (status.equals("1")) {
                                finish();
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(okButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onProceedClick(View view) {
        Boolean isValidated = Boolean.FALSE;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        // Before the operator list arrives the grid has no adapter, so position is -1 and the user
        // is asked to choose an operator.
        int position = adapter == null ? -1 : adapter.selectedPosition;
        if (position < 0) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (FieldValidator.textEquals(customerNumberInput, "")) {
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
        } else {
            isValidated = Boolean.TRUE;
        }

        if (isValidated) {
            OperatorAdapter adapterOperator = (OperatorAdapter) operatorGrid.getAdapter();
            OperatorInfo operatorModel = adapterOperator.getItem(adapterOperator.selectedPosition);

            HashMap<String, String> map = new HashMap<>();
            map.put("operator_id", AppUtils.encode(operatorModel.operatorId));
            // The operator id is encoded with AppUtils.encode, while the number is added under the
            // key "number" through FieldValidator.putText.
            FieldValidator.putText(customerNumberInput, map, "number");

            // Switching the state before execute makes the coming reply parse as details.
            // currentState then stays at stateDetails, so any later reply is read the same way.
            currentState = stateDetails;
            new ApiRequest2(HeavyRefresh.this, HeavyRefresh.this, ApiEndpoints.HEAVY_REFRESH, map, this, Boolean.TRUE).execute();
        }
    }
}
