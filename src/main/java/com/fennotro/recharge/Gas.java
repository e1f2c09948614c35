/*
 * Runs the gas bill payment screen. It loads the operator list, takes an operator, customer ID and
 * amount, and hands them to GasBillConfirm for result 7001. The operator list lives in operators:
 * onResponse fills it from the server's JSON, OperatorIconLoader updates it with downloaded icons,
 * and SelectOperator, the confirm intent and the success dialog all read it. onCreate starts three
 * separate loads, whose results arrive in onResponse, onHistoryLoaded and setWalletBalance.
 * onActivityResult turns the confirm screen's transaction code into a message or a success dialog,
 * and applies an operator picked under request 9876.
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

import com.fennotro.m2recharge.R;

import app.core.ApiEndpoints;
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
import app.util.FieldValidator;
import app.recharge.listeners.GasHistoryListener;
import app.recharge.listeners.GasResetListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends AppCompatActivity implements ResponseListener, HistoryListener,
        WalletBalanceCallback {
    /**
     * operatorInput shows the operator name and opens the picker when clicked. operatorIdText
     * holds the chosen operator's ID, which validation and icon lookups use.
     */
    public EditText operatorInput, customerIdInput, amountInput;
    public Button proceedButton;
    public TextView operatorIdText, walletBalanceText;
    public LinearLayout recentRechargeLayout;
    /**
     * Starts empty and is replaced whole by each successful operator response; entries are later
     * swapped in place as their icons arrive.
     */
    public ArrayList<OperatorInfo> operators = new ArrayList<>();

    /**
     * An error response is dropped without any message. A body of exactly "1" shows the
     * package-not-assigned error. Anything else must be a JSON array of objects with operator_id,
     * operator_name and icon; otherwise a JSONException shows the generic error and leaves only
     * the operators parsed so far in the list.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (response.equals("1")) {
                AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String operatorImage = jsonObject.getString("icon");
                        // The bitmap starts null and is filled in later by the icon loader, one
                        // background task per operator.
                        OperatorInfo operatorInfo = new OperatorInfo(operatorID, operatorName, operatorImage, null);
                        operators.add(operatorInfo);

                        new OperatorIconLoader().execute(operatorInfo);
                    }

                    // Prefilling from extras waits until the list has loaded and needs all four
                    // extras; if any is missing, the form is left as it is.
                    Intent intent = getIntent();

                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerIdInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Rebuilds the recent list from scratch on each call and puts a divider before every record
     * but the first, so three records give record, divider, record, divider, record.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> historyList) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < historyList.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View recordView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = (ImageView) recordView.findViewById(R.id.ivOperator);
            TextView transactionNumberText = (TextView) recordView.findViewById(R.id.tvNumber);
            TextView rechargeAmountText = (TextView) recordView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateText = (TextView) recordView.findViewById(R.id.tvRechargeDate);
            TextView statusText = (TextView) recordView.findViewById(R.id.tvStatus);

            HashMap<String, String> recordMap = historyList.get(i);
            String rechargeId = recordMap.get("recharge_id");
            String operatorId = recordMap.get("operator_id");
            String operatorIcon = recordMap.get("operator_image");
            String number = recordMap.get("number");
            String rechargeAmount = recordMap.get("amount");
            String rechargeDate = recordMap.get("date");
            String status = recordMap.get("status");

            AppUtils.loadImage(this, operatorImage, operatorIcon);
            transactionNumberText.setText(number);
            rechargeAmountText.setText(rechargeAmount);
            rechargeDateText.setText(rechargeDate);

            // The status string picks colour and caption; a status matching none of the five
            // leaves the status view as inflated.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // Each row gets its own listener carrying that record's status and recharge ID.
            GasHistoryListener historyListener = new GasHistoryListener(this, status, rechargeId);
            recordView.setOnClickListener(historyListener);

            ViewUtils.applyClickEffect(recordView);
            recentRechargeLayout.addView(recordView);
        }
    }

    /**
     * Downloads one operator's icon off the main thread, then writes it back into operators on the
     * main thread. The operator is kept in a field because onPostExecute only receives the bitmap.
     */
    public class OperatorIconLoader extends AsyncTask<OperatorInfo, Void, Bitmap> {
        public OperatorInfo operator;

        @Override
        public Bitmap doInBackground(OperatorInfo... operatorInfos) {
            operator = operatorInfos[0];
            // An empty icon name skips the download, and a failed download is only logged. Both
            // give a null bitmap, which onPostExecute still stores.
            if (!operator.icon.equals("")) {
                String url = ApiEndpoints.IMAGE_BASE_URL + operator.icon;
                // try-with-resources closes the stream once decoding returns or throws.
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A new OperatorInfo carrying the bitmap replaces the old entry. The entry is found by
            // operator ID, not by position, in whatever list operators holds when the task ends.
            OperatorInfo operatorInfo = new OperatorInfo(operator.operatorId, operator.operatorName, operator.icon, bitmap);
            int index = AppUtils.getOperatorIndex(operators, operator.operatorId);
            operators.set(index, operatorInfo);
        }
    }

    /**
     * The toolbar's up arrow runs the same back handling as the system back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Request 7001 returns the confirm screen's transaction code in the "Response" extra, and
     * request 9876 returns the operator picked in SelectOperator. Codes other than the listed ones
     * show nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");

                if (response.equals(TransactionCodes.SERVICE_NOT_ACTIVE.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
                } else if (response.equals(TransactionCodes.REQUEST_SUBMITTED.toString())) {
                    // Only REQUEST_SUBMITTED opens a dialog. It is filled from the form's current
                    // values, with the icon looked up in operators by the chosen ID.
                    String title = getResources().getString(R.string.bill_payment_request_submitted);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                    // Back and outside taps don't close this dialog; the OK button gets a
                    // GasResetListener that is handed the dialog.
                    builder.setCancelable(false);
                    final View customLayout = LayoutInflater.from(Gas.this).inflate(R.layout.dialog_view, null);

                    final TextView titleText = (TextView) customLayout.findViewById(R.id.tvTitle);
                    final ImageView operatorImage = (ImageView) customLayout.findViewById(R.id.ivOperator);
                    final TextView numberText = (TextView) customLayout.findViewById(R.id.tvNumber);
                    final TextView operatorCircleText = (TextView) customLayout.findViewById(R.id.tvOperatorCircle);
                    final TextView rechargeAmountText = (TextView) customLayout.findViewById(R.id.tvAmount);
                    final Button okButton = (Button) customLayout.findViewById(R.id.btnOk);

                    titleText.setText(title);

                    Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdText.getText().toString());
                    operatorImage.setImageBitmap(bitmap);
                    numberText.setText(customerIdInput.getText().toString().trim());
                    operatorCircleText.setText(operatorInput.getText().toString().trim());
                    rechargeAmountText.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());
                    builder.setView(customLayout);
                    final AlertDialog alertDialog = builder.create();
                    // A transparent window background lets the inflated layout's own background
                    // show instead of the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                    okButton.setOnClickListener
                            (new GasResetListener(Gas.this, alertDialog));
                    ViewUtils.applyClickEffect(okButton);
                } else if (response.equals(TransactionCodes.LOW_BALANCE.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
                } else if (response.equals(TransactionCodes.INVALID_AMOUNT.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
                } else if (response.equals(TransactionCodes.TRY_LATER.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
                } else if (response.equals(TransactionCodes.CIRCLE_NOT_ACTIVE.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
                } else if (response.equals(TransactionCodes.OPERATOR_NOT_ACTIVE.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
                } else if (response.equals(TransactionCodes.SYSTEM_ERROR.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (response.equals(TransactionCodes.SYSTEM_DOWN.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.system_down));
                } else if (response.equals(TransactionCodes.SERVICE_DOWN.toString())) {
                    AppUtils.showMessage(Gas.this, MessageType.ERROR, getResources().getString(R.string.service_down));
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns both ID and name; the ID goes to the hidden text used by
                // validation and icon lookup.
                String operatorId = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                operatorIdText.setText(operatorId);
                operatorInput.setText(operatorName);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure. No operator (ID empty or "0") gives a
     * warning message, while an empty customer ID or an amount not above zero puts an error on
     * that field. A blank or non-numeric amount counts as 0.0, so "abc" fails while "250" passes.
     */
    public void onProceedClick(View v) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean allValidationPass = false;

        if (FieldValidator.textEquals(operatorIdText, "")
                || FieldValidator.textEquals(operatorIdText, "0")) {
            AppUtils.showMessage(Gas.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (FieldValidator.textEquals(customerIdInput, "")) {
            allValidationPass = false;
            customerIdInput.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            allValidationPass = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            allValidationPass = true;
        }

        if (allValidationPass) {
            Intent gasBillConfirmIntent = new Intent(this, GasBillConfirm.class);
            FieldValidator.putTextExtra(operatorInput, gasBillConfirmIntent, "Operator");
            FieldValidator.putTextExtra(customerIdInput, gasBillConfirmIntent, "CustomerID");
            FieldValidator.putTextExtra(amountInput, gasBillConfirmIntent, "Amount");
            FieldValidator.putTextExtra(operatorIdText, gasBillConfirmIntent, "OperatorID");

            // The confirm screen gets the icon as bytes, looked up in operators by the chosen
            // operator ID.
            Bitmap operatorIcon = AppUtils.getOperatorImage(operators, operatorIdText.getText().toString());
            gasBillConfirmIntent.putExtra("OperatorImage", AppUtils.bitmapToBytes(operatorIcon));

            startActivityForResult(gasBillConfirmIntent, 7001);
        }
    }

    /**
     * History is requested with service_type 7, encoded like the other request values; the rows
     * are drawn in onHistoryLoaded.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encode(String.valueOf(7)));

        new RechargeHistoryFetcher(this, this, this, params).load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        customerIdInput = (EditText) findViewById(R.id.txtCustomerID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        HashMap<String, String> params = new HashMap<>();
        // The operator request has this activity as its listener, so the reply lands in
        // onResponse. Until it arrives, operators is empty and the picker is handed an empty list.
        new ApiRequest2(Gas.this, this, ApiEndpoints.GAS_OPERATORS, params, this, true).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectOperatorIntent = new Intent(Gas.this, SelectOperator.class);
                selectOperatorIntent.putExtra("ServiceType", "GAS");
                // The picker receives the list as it stands at click time, including entries whose
                // icon has not arrived yet.
                selectOperatorIntent.putExtra("OperatorList", operators);
                startActivityForResult(selectOperatorIntent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        loadRecentRecharges();

        // The balance view is found before the loader starts, because setWalletBalance writes
        // straight into it.
        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        new WalletBalanceLoader(Gas.this, this, Gas.this, false).load();
    }

    /**
     * Callback for the wallet loader started in onCreate; the balance text is shown unchanged.
     */
    @Override
    public void setWalletBalance(String balance) {
        walletBalanceText.setText(balance);
    }
}
