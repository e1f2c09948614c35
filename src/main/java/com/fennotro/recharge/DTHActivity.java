/*
 * Runs a DTH recharge screen. On creation it requests the operator list, the recent recharge
 * history and the wallet balance, and it wires buttons that open operator selection, plan screens
 * and a customer-info screen. Replies to the operator load and to the customer lookup arrive in
 * the same onResponse callback, which branches on requestState, so each request sets that field
 * just before it starts. Operator icons are downloaded in background tasks that replace entries in
 * operators by id; the bitmaps are read later for the confirmation dialog and the customer-info
 * screen. Results from launched screens return through onActivityResult, keyed by request code,
 * and one of them sends the recharge request and shows a submitted dialog.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.recharge.listeners.DthHistoryListener;
import app.recharge.listeners.DthResetListener;

import app.core.ApiEndpoints;
import app.core.ApiRequest;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.HistoryListener;
import app.core.MessageType;
import app.core.OperatorInfo;
import app.core.RechargeHistoryFetcher;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.core.WalletBalanceCallback;
import app.core.WalletBalanceLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three callback interfaces itself, and onCreate hands this instance to the API,
 * history and wallet-balance helpers.
 */
public class DTHActivity extends AppCompatActivity implements ResponseListener, HistoryListener, WalletBalanceCallback {

    public static final int DEFAULT_FLAG = 0;
    /**
     * View references are bound in onCreate and are null until then, so no method below may run
     * before it.
     */
    public EditText customerNumber, amount, operatorName;
    public Button proceedButton;
    public TextView operatorId, walletBalance;
    public LinearLayout rechargeLayout;
    public RoundRectView planDetailsView;
    public TextView customerName, planAmount, balance, dueDate, lastRecharge, lastRechargeDate, plan;
    // Tells onResponse which request the shared callback answers
    public Integer requestState = 0;
    /**
     * These are the only two values of requestState that onResponse acts on. A reply that arrives
     * while requestState is still 0 is ignored.
     */
    public final Integer loadOperatorsState = 1, customerInfoState = 2;
    /**
     * Replaced with a new list each time the operator reply is parsed. Entries start with a null
     * bitmap, and OperatorIconLoader later swaps each one for a copy that holds its downloaded
     * icon.
     */
    public ArrayList<OperatorInfo> operators = new ArrayList<>();
    public Button viewPlanButton;

    /**
     * Turns a transaction response code into feedback for the user. REQUEST_SUBMITTED shows a
     * confirmation dialog built from the current form fields. Each listed error code shows its
     * string through AppUtils.showMessage. responseCode must be non-null, because equals is called
     * on it.
     */
    public final void showStatusMessage(String responseCode, String amount) {
        Integer messageType;
        String message;

        if (responseCode.equals(TransactionCodes.SERVICE_NOT_ACTIVE.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.service_not_active);
        } else if (responseCode.equals(TransactionCodes.REQUEST_SUBMITTED.toString())) {
            String title = getResources().getString(R.string.recharge_request_submitted);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Back presses and outside taps do not close the dialog, so it stays open until the OK
            // button's listener acts on it.
            builder.setCancelable(false);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
            TextView titleTextView = view.findViewById(R.id.tvTitle);
            ImageView operatorImageView = view.findViewById(R.id.ivOperator);
            TextView numberTextView = view.findViewById(R.id.tvNumber);
            TextView operatorCircleTextView = view.findViewById(R.id.tvOperatorCircle);
            TextView amountTextView = view.findViewById(R.id.tvAmount);
            Button okButton = view.findViewById(R.id.btnOk);

            titleTextView.setText(title);
            // The bitmap comes from the operators list, which OperatorIconLoader fills in
            // asynchronously.
            operatorImageView.setImageBitmap(AppUtils.getOperatorImage(operators, operatorId.getText().toString()));
            numberTextView.setText(customerNumber.getText().toString().trim());
            operatorCircleTextView.setText(operatorName.getText().toString().trim());
            // amount here is the method parameter, which shadows the EditText field of the same
            // name.
            amountTextView.setText(getResources().getString(R.string.rupee) + " " + amount);

            builder.setView(view);
            AlertDialog dialog = builder.create();
            // A transparent window background means only the inflated layout's own drawing is
            // visible, not the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            okButton.setOnClickListener(new DthResetListener(this, dialog));
            ViewUtils.applyClickEffect(okButton);
            // Returns early because this branch shows a dialog instead of the shared message at
            // the end.
            return;
        } else if (responseCode.equals(TransactionCodes.LOW_BALANCE.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.your_balance_is_low);
        } else if (responseCode.equals(TransactionCodes.INVALID_AMOUNT.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.please_enter_valid_amount);
        } else if (responseCode.equals(TransactionCodes.TRY_LATER.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.try_after_sometime);
        } else if (responseCode.equals(TransactionCodes.CIRCLE_NOT_ACTIVE.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.circle_not_active);
        } else if (responseCode.equals(TransactionCodes.OPERATOR_NOT_ACTIVE.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.operator_not_active);
        } else if (responseCode.equals(TransactionCodes.SYSTEM_ERROR.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.system_error_please_contact_admin);
        } else if (responseCode.equals(TransactionCodes.SYSTEM_DOWN.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.system_down);
        } else if (responseCode.equals(TransactionCodes.SERVICE_DOWN.toString())) {
            messageType = MessageType.ERROR;
            message = getResources().getString(R.string.service_down);
        } else {
            // Any code not matched above produces no feedback at all.
            return;
        }

        AppUtils.showMessage(this, messageType, message);
    }

    @Override
    public void onResponse(String response, boolean error) {
        // A reply flagged as an error is dropped here without any message.
        if (!error) {
            Integer messageType;
            String message;

            // compareTo on the boxed Integer compares values, not object identity.
            if (requestState.compareTo(loadOperatorsState) == 0) {
                // A body of exactly "1" leads to the package-not-assigned message. Any other body
                // is parsed as a JSON array of operator objects.
                if (!response.equals("1")) {
                    try {
                        // Starting from a new list keeps a repeated load from adding to the
                        // entries of an earlier one.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String id = jsonObject.getString("operator_id");
                            String name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");
                            OperatorInfo operatorInfo = new OperatorInfo(id, name, icon, null);
                            operators.add(operatorInfo);
                            // Starts one background download per operator. Each task finishes on
                            // its own and replaces its entry by operator id, so icons fill in no
                            // fixed order.
                            new OperatorIconLoader().execute(operatorInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    }

                    // This prefill waits until the operator list has loaded and needs all four
                    // extras. If any extra is missing, the form is left as it is.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumber.setText(intent.getStringExtra("Number"));
                        operatorName.setText(intent.getStringExtra("Operator"));
                        amount.setText(intent.getStringExtra("Amount"));
                        operatorId.setText(intent.getStringExtra("OperatorID"));
                    }
                    return;
                } else {
                    messageType = MessageType.ERROR;
                    message = getResources().getString(R.string.package_not_assigned_please_contact_admin);
                }
            } else if (requestState.compareTo(customerInfoState) == 0) {
                // RECORD_NOT_FOUND counts as information, not an error. It shows a note and still
                // opens the customer-info screen with IsDetailsView set to true.
                if (response.equals(TransactionCodes.RECORD_NOT_FOUND.toString())) {
                    messageType = MessageType.INFO;
                    message = getResources().getString(R.string.record_not_found);
                    AppUtils.showMessage(this, messageType, message);
                    openCustomerInfo(true);
                    return;
                } else if (response.equals(TransactionCodes.INCORRECT_DETAILS.toString())) {
                    messageType = MessageType.ERROR;
                    message = getResources().getString(R.string.incorrect_customer_details);
                } else {
                    // Any other body must be a JSON object whose status is the string "true". A
                    // missing key makes getString throw before any view is updated, so the catch
                    // leaves the plan card as it was.
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        if (status.equals("true")) {
                            String monthlyPlan = object.getString("monthly_plan");
                            String accountBalance = object.getString("account_balance");
                            String customerName = object.getString("customer_name");
                            String nextDue = object.getString("next_due");
                            // The local customerName shadows its field, so that view is reached
                            // through this.
                            String lastRechargeOn = object.getString("last_recharge_date");
                            String lastRechargeAmount = object.getString("last_recharge");
                            String planDetails = object.getString("plan_details");

                            this.customerName.setText(customerName);
                            planAmount.setText(monthlyPlan);
                            balance.setText(accountBalance);
                            dueDate.setText(nextDue);
                            this.lastRecharge.setText(lastRechargeAmount);
                            lastRechargeDate.setText(lastRechargeOn);
                            plan.setText(planDetails);
                            // The plan card, hidden in onCreate, becomes visible only after a
                            // successful lookup.
                            planDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            messageType = MessageType.ERROR;
                            message = getResources().getString(R.string.incorrect_customer_details);
                            AppUtils.showMessage(this, messageType, message);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    }
                    // Every path through this branch has already given its feedback, so the shared
                    // message call below is skipped.
                    return;
                }
            } else {
                return;
            }
            // Reached only by the no-package reply and by INCORRECT_DETAILS, because every other
            // path returns first.
            AppUtils.showMessage(this, messageType, message);
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> rows) {
        rechargeLayout.removeAllViews();

        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                rechargeLayout.addView(view);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImageView = view.findViewById(R.id.ivOperator);
            TextView numberTextView = view.findViewById(R.id.tvNumber);
            TextView amountTextView = view.findViewById(R.id.tvRechargeAmount);
            TextView dateTextView = view.findViewById(R.id.tvRechargeDate);
            TextView statusTextView = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = rows.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            AppUtils.loadImage(this, operatorImageView, map.get("operator_image"));
            numberTextView.setText(map.get("number"));
            amountTextView.setText(map.get("amount"));
            dateTextView.setText(map.get("date"));

            // status must be non-null. A value that matches none of the five known statuses leaves
            // the status view with the look set in its layout.
            String status = map.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.green));
                statusTextView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusTextView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.yellow));
                statusTextView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.blue));
                statusTextView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.gray));
                statusTextView.setText(R.string.request);
            }

            // Each row's listener receives that row's own status and recharge id.
            view.setOnClickListener(new DthHistoryListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(view);
            rechargeLayout.addView(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3001 is the request code that openCustomerInfo uses. The returned response code and
        // amount go to showStatusMessage.
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            showStatusMessage(response, amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String pickedOperatorId = data.getStringExtra("OperatorID");
            String pickedOperatorName = data.getStringExtra("OperatorName");
            operatorId.setText(pickedOperatorId);
            operatorName.setText(pickedOperatorName);
        } else if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                HashMap<String, String> map = new HashMap<>();
                FieldValidator.putText(customerNumber, map, "dth_number");
                map.put("dth_operator", AppUtils.encode(operatorId.getText().toString().trim()));
                // The circle is sent as the fixed value 25 whatever operator is selected, and
                // promocode_id is sent empty.
                map.put("dth_circle", AppUtils.encode(String.valueOf(25)));
                map.put("dth_amount", AppUtils.encode(amount.getText().toString().trim()));
                map.put("promocode_id", AppUtils.encode(""));
                map.put("checkToken", AppUtils.encode("1"));
                // The submitted dialog below is shown right after send() is called, without
                // waiting in this method for a reply.
                new ApiRequest(DTHActivity.this, ApiEndpoints.DTH_RECHARGE, map).send();

                showStatusMessage(TransactionCodes.REQUEST_SUBMITTED.toString(), amount.getText().toString().trim());
            }
        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            String pickedAmount = data.getStringExtra("Amount");
            amount.setText(pickedAmount);
        }
    }

    /**
     * When skipAmount is true, the amount is not checked, so a customer lookup needs only the
     * number and operator. Text that cannot be parsed as a number counts as 0.0, so for example
     * "abc" fails the amount check.
     */
    public final Boolean validateInputs(Boolean skipAmount) {
        String number = FieldValidator.getText(customerNumber);
        String amountText = FieldValidator.getText(amount);
        Double amountValue;
        try {
            amountValue = Double.parseDouble(amountText);
        } catch (Exception e) {
            amountValue = 0.0;
        }

        // The checks run in order and stop at the first failure, so only one error shows at a
        // time: number first, then operator, then amount.
        if (number.equals("")) {
            customerNumber.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumber.requestFocus();
            return false;
        } else if (FieldValidator.textEquals(operatorId, "") || FieldValidator.textEquals(operatorId, "0")) {
            AppUtils.showMessage(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (!skipAmount && amountValue.compareTo(0.0) <= 0) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the number and operator to the customer-info endpoint. The reply is handled by the
     * customerInfoState branch of onResponse. Callers validate first, as the info button does with
     * validateInputs(true).
     */
    public final void fetchCustomerInfo() {
        HashMap<String, String> map = new HashMap<>();
        FieldValidator.putText(customerNumber, map, "number");
        map.put("operator", AppUtils.encode(operatorId.getText().toString().trim()));
        // Set before execute() so that the reply is routed to the customer branch, not read under
        // the earlier operator-load state.
        requestState = customerInfoState;
        new ApiRequest2(this, this, ApiEndpoints.DTH_CUSTOMER_INFO, map, this, true).execute();
    }

    @Override
    public void setWalletBalance(String balance) {
        walletBalance.setText(balance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumber = findViewById(R.id.txtCustomerNumber);
        amount = findViewById(R.id.txtAmount);
        operatorName = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorId = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        customerName = findViewById(R.id.tvCustomerName);
        planAmount = findViewById(R.id.tvPlanAmount);
        balance = findViewById(R.id.tvBalance);
        dueDate = findViewById(R.id.tvDueDate);
        lastRecharge = findViewById(R.id.tvLastRecharge);
        lastRechargeDate = findViewById(R.id.tvLastRechargeDate);
        plan = findViewById(R.id.tvPlan);

        HashMap<String, String> map = new HashMap<>();
        requestState = loadOperatorsState;
        new ApiRequest2(this, this, ApiEndpoints.DTH_OPERATORS, map, this, true).execute();

        // The plan card stays hidden until a customer lookup succeeds.
        planDetailsView.setVisibility(View.GONE);

        operatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("changeOperator", true);
                // The operator picker's answer returns under 9876 and is handled in
                // onActivityResult.
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorName);
        loadRecentRecharges();

        // walletBalance is bound before the loader starts, because setWalletBalance writes to it.
        walletBalance = findViewById(R.id.tvWalletBalance);
        new WalletBalanceLoader(DTHActivity.this, this, DTHActivity.this, false).load();

        viewPlanButton = findViewById(R.id.btnViewPlan);

        // Unlike the prefill in onResponse, this one runs at once and needs only OperatorName and
        // OperatorID. CustomerNumber is optional.
        Intent intent = getIntent();
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            operatorName.setText(intent.getStringExtra("OperatorName"));
            operatorId.setText(intent.getStringExtra("OperatorID"));
            if (intent.hasExtra("CustomerNumber")) {
                customerNumber.setText(intent.getStringExtra("CustomerNumber"));
            }
        }

        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHActivity.this, DTHPlanImage.class);
                // DTHPlanImage is started without a result, so nothing returns from it.
                FieldValidator.putTextExtra(operatorId, intent, "OperatorID");
                startActivity(intent);
            }
        });

        Button infoButton = findViewById(R.id.btnCustomerInfo);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup skips the amount check, because only the number and operator are
                // sent.
                if (validateInputs(true)) {
                    fetchCustomerInfo();
                }
            }
        });

        Button planButton = findViewById(R.id.btnPlans);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHActivity.this, DTHPlansActivity.class);
                FieldValidator.putTextExtra(operatorId, intent,"OperatorID");
                startActivityForResult(intent, 6489);
            }
        });

        ViewUtils.applyClickEffect(infoButton, planButton);
        ViewUtils.applyClickEffect(viewPlanButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation does the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Runs the full validation, including the amount, then opens the customer-info screen with
     * IsDetailsView false. No recharge request is sent here.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and writes it back into operators on the
     * main thread. The operator field is set in doInBackground and read in onPostExecute, which
     * fits AsyncTask's rule of one execute call per instance.
     */
    public class OperatorIconLoader extends AsyncTask<OperatorInfo, Void, Bitmap> {
        public OperatorInfo operator;

        @Override
        protected Bitmap doInBackground(OperatorInfo... operatorInfos) {
            operator = operatorInfos[0];

            Bitmap bitmap = null;
            // An empty icon name skips the download and gives a null bitmap. A failed download or
            // an undecodable stream also ends in null, and the entry is still replaced below.
            if (!operator.icon.equals("")) {
                String imageUrl = ApiEndpoints.IMAGE_BASE_URL + operator.icon;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream inputStream = new URL(imageUrl).openStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The position is looked up by operator id only when the task completes, because tasks
            // finish in any order.
            int index = AppUtils.getOperatorIndex(operators, operator.operatorId);
            // Builds a new OperatorInfo that carries the bitmap, rather than changing the existing
            // entry.
            OperatorInfo updated = new OperatorInfo(operator.operatorId, operator.operatorName, operator.icon, bitmap);
            operators.set(index, updated);
       }
    }

    /**
     * Passes the four form values, the operator icon as bytes and the details flag to
     * DTHCustomerInfo. It uses request code 3001, so the result reaches showStatusMessage.
     */
    public final void openCustomerInfo(Boolean isDetailsView) {
        Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
        FieldValidator.putTextExtra(customerNumber, intent, "CustomerNumber");
        FieldValidator.putTextExtra(amount, intent, "Amount");
        FieldValidator.putTextExtra(operatorName, intent, "Operator");
        FieldValidator.putTextExtra(operatorId, intent,"OperatorID");
        // The icon is looked up by the current operator id, and its download may not have finished
        // yet.
        intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operators, operatorId.getText().toString())));
        intent.putExtra("IsDetailsView", isDetailsView);
        startActivityForResult(intent, 3001);
    }

    /**
     * Requests the recent recharge history for service_type 4. The rows arrive
     * in onHistoryLoaded.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", AppUtils.encode(String.valueOf(4)));
        new RechargeHistoryFetcher(this, this, this, map).load();
    }
}
