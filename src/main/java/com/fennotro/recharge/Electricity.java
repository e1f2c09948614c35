package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ElectricityParameter;
import app.core.HistoryListener;
import app.core.MediaItem;
import app.core.MessageType;
import app.core.RechargeHistoryFetcher;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.core.WalletBalanceCallback;
import app.core.WalletBalanceLoader;
import app.recharge.listeners.ElectricityHistoryListener;
import app.recharge.listeners.ElectricityOperatorAdapter;
import app.recharge.listeners.ElectricityRefreshCallback;
import app.recharge.listeners.ElectricityResetListener;
import app.recharge.listeners.ElectricityRetryCallback;
import com.shreyaspatil.MaterialDialog.MaterialDialog;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own server requests, for the recent-recharge history and
 * for the wallet balance, so all results come back to methods on this same object on its screen.
 */
public class Electricity extends AppCompatActivity implements ResponseListener, HistoryListener, WalletBalanceCallback {

    public EditText providerInput, consumerNumberInput, customerMobileInput;
    public AutoCompleteTextView billingUnitInput;
    public Button proceedButton;
    /**
     * operatorIdInput and electricityParameterView act as the form's state: the selected operator
     * ID and its electricity parameter are read back from their text by updateFormFields,
     * onProceedClick and the bill request, so they must be filled before those run.
     */
    public TextView operatorIdInput, electricityParameterView, billingUnitLabel, consumerNumberLabel;
    public LinearLayout recentRechargeLayout, billingUnitLayout;
    /**
     * Tells onResponse which kind of reply to expect; the starting value 0 matches none of the
     * three request codes, so a reply arriving before any request sets it is dropped.
     */
    public Integer requestType = 0;
    /**
     * Request codes compared against requestType with compareTo; only one can be current, so a
     * second request sent before the first reply arrives reroutes that first reply to the newer
     * branch.
     */
    public final Integer REQUEST_OPERATOR_LIST = 1, REQUEST_BILL_FETCH = 2, REQUEST_BILLING_UNITS = 3;
    /**
     * Replaced by a fresh list on every operator-list reply, in the server's order;
     * OperatorImageTask overwrites entries in place once their icons arrive, so the same operator
     * may appear first without and later with a bitmap.
     */
    public ArrayList<MediaItem> operatorList = new ArrayList<>();
    /**
     * Holds the data list of the selected operator and backs the city drop-down; it must be
     * assigned before updateFormFields runs, because that method builds the city adapter from
     * whatever list this field refers to at that moment.
     */
    public ArrayList<String> cityList = new ArrayList<>();
    public TextView walletBalanceView;

    /**
     * Handles the toolbar's up arrow by running the normal back handling first and then the
     * default up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Rebuilds the extra field and the consumer-number input for the operator and parameter
     * currently held in operatorIdInput and electricityParameterView. Both input texts are
     * cleared, so callers that want to keep a value must set it again afterwards, as the prefill
     * path does.
     */
    public final void updateFormFields() {

        // Undoes the CITY mode set on an earlier call: the field becomes typeable again and the
        // tap handler that opened the drop-down is removed.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);

        // An empty adapter clears suggestions left from the previous operator; the billing-unit
        // branch replaces it when the server reply arrives and the city branch replaces it at
        // once.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<BillingUnitItem>());
        billingUnitInput.setAdapter(adapter);
        // The stored parameter is compared with the enum names; any value matching none of the
        // five listed parameters hides the extra row, which onProceedClick then skips when that
        // value is "0".
        String parameter = FieldValidator.getText(electricityParameterView);
        if (parameter.equals(ElectricityParameter.SUBDIVISION.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        } else if (parameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        } else if (parameter.equals(ElectricityParameter.BILLING_UNIT.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);

            // requestType is set before sending so the reply is parsed by the billing-unit branch
            // of onResponse; the request carries no parameters.
            requestType = REQUEST_BILLING_UNITS;
            HashMap<String, String> map = new HashMap<>();
            new ApiRequest2(Electricity.this, Electricity.this, ApiEndpoints.BILLING_UNITS, map, Electricity.this, true).send();
        } else if (parameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        } else if (parameter.equals(ElectricityParameter.CITY.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);

            // The city field is not focusable, so no keyboard opens; tapping it shows the
            // drop-down built from cityList, and picking an entry is the only way to fill it.
            billingUnitInput.setFocusable(false);
            billingUnitInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingUnitInput.showDropDown();
                }
            });

            // The adapter wraps the current cityList reference, so a later reassignment of
            // cityList does not change this drop-down until updateFormFields runs again.
            ArrayAdapter cityAdapter = new ArrayAdapter<>(Electricity.this, R.layout.list_item, R.id.txt, cityList);
            billingUnitInput.setAdapter(cityAdapter);
        } else {
            billingUnitLayout.setVisibility(View.GONE);
        }
        // The hint copies the label, so the label text must be set in the branch above first; a
        // hidden row keeps the label from an earlier operator.
        billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());

        // Clearing the number here keeps a value typed for one operator from being checked against
        // another operator's length and pattern.
        consumerNumberInput.setText("");
        String operatorID = FieldValidator.getText(operatorIdInput);
        // Each branch sets the keyboard type, a maximum length and the label for a group of
        // operator IDs. For example, ID 74 gets a numeric keyboard capped at 6 characters and the
        // account number label; these caps sit alongside the regular expressions in
        // onProceedClick, so ID 59's 12-character cap matches its pattern of a 1 followed by
        // eleven digits.
        if (operatorID.equals("59") || operatorID.equals("71") || operatorID.equals("72") || operatorID.equals("60") || operatorID.equals("62") || operatorID.equals("81") || operatorID.equals("146")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorID.equals("69") || operatorID.equals("83")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals("135") || operatorID.equals("73")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals("51")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorID.equals("136") || operatorID.equals("138") || operatorID.equals("139") || operatorID.equals("82") || operatorID.equals("142") || operatorID.equals("143") || operatorID.equals("85")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("65") || operatorID.equals("66")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals("137")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorID.equals("53") || operatorID.equals("80")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorID.equals("54") || operatorID.equals("55") || operatorID.equals("56") || operatorID.equals("58")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("75") || operatorID.equals("47")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("74")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("76")) {
            // A text keyboard is used for the IDs whose patterns in onProceedClick accept letters,
            // such as 76 with letters, digits and slashes up to 20 characters.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorID.equals("70")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals("78")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("140")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("141")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("45") || operatorID.equals("144") || operatorID.equals("84") || operatorID.equals("87") || operatorID.equals("57") || operatorID.equals("148") || operatorID.equals("149")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("42")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals("68")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("43") || operatorID.equals("145") || operatorID.equals("67")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals("63")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals("48")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals("147")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals("49")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("86")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorID.equals("50")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Operators not listed here get a free-text field with the generic consumer number
            // label.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            // An empty filter array removes the length cap left by a previously selected operator,
            // so the default case allows any length.
            consumerNumberInput.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // The hint repeats the label chosen above, after trimming.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Handles every ApiRequest2 reply; which of the three branches runs depends only on
     * requestType at the moment the reply arrives.
     */
    @Override
    public void onResponse(String response, boolean error) {
        // Error replies are ignored entirely.
        if (!error) {
            if (requestType.compareTo(REQUEST_OPERATOR_LIST) == 0) {
                // A reply of exactly "1" is treated as a status, not JSON, and produces the
                // package-not-assigned message; the existing list is left unchanged.
                if(!response.equals("1")) {
                    try {
                        // The list is replaced before parsing, so a JSONException part way through
                        // leaves only the operators read before the bad entry, followed by the
                        // error message.
                        operatorList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // getString throws when a key is absent, which aborts the whole loop
                            // into the catch block below.
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");
                            String validator = jsonObject.getString("validator2");
                            String data = jsonObject.getString("data");

                            // A literal "null" validator becomes "0"; this value is later stored
                            // as the electricity parameter, and "0" makes onProceedClick skip the
                            // extra-field check and hides the extra row.
                            if (validator.equals("null") || validator.equals(null)) {
                                validator = "0";
                            }
                            ArrayList<String> dataList = new ArrayList<>();

                            // The data text is split on commas into the operator's list, which
                            // later serves as the city list. For example "A,B" gives [A, B], "A"
                            // gives [A], and an empty or "null" text gives an empty list; split
                            // also drops trailing empty pieces, so "A,B," gives [A, B].
                            if (!data.equals("") && !data.equalsIgnoreCase("null")) {
                                if (data.contains(","))
                                {
                                    String[] operatorsData = data.split(",");
                                    for (int j = 0; j < operatorsData.length; j++) {
                                        dataList.add(operatorsData[j]);
                                    }
                                }
                                else
                                {
                                    dataList.add(data);
                                }
                            }

                            MediaItem operatorItem = new MediaItem(operatorID, operatorName, icon, null, validator, dataList);
                            operatorList.add(operatorItem);
                            // One background task per operator downloads its icon; the item added
                            // here has a null bitmap until that task finishes.
                            new OperatorImageTask().execute(operatorItem);
                        }

                        // Prefill runs here, after the list is parsed, because the parameter and
                        // city list for the passed operator ID come from this list; all three
                        // extras must be present.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdInput.setText(intent.getStringExtra("OperatorID"));
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                            providerInput.setText(intent.getStringExtra("Provider"));

                            // Looks up the operator whose title equals the passed ID and takes its
                            // code as the parameter; if no entry matches, "0" stays and the extra
                            // row is hidden.
                            String electricityParameter = "0";
                            String selectedOperatorId = operatorIdInput.getText().toString().trim();
                            for (int i = 0; i < operatorList.size(); i++) {
                                MediaItem operator = operatorList.get(i);
                                if (operator.title.equals(selectedOperatorId)) {
                                    electricityParameter = operator.code;
                                    break;
                                }
                            }
                            electricityParameterView.setText(electricityParameter);

                            // A second pass over the same list fetches that operator's tags; with
                            // no match the city list becomes empty.
                            String operatorIdForCities = operatorIdInput.getText().toString().trim();
                            ArrayList<String> operatorCityList = new ArrayList<>();
                            for (int i = 0; i < operatorList.size(); i++) {
                                MediaItem operator = operatorList.get(i);
                                if (operator.title.equals(operatorIdForCities)) {
                                    operatorCityList = operator.tags;
                                    break;
                                }
                            }
                            // cityList is assigned before updateFormFields because its CITY branch
                            // builds the drop-down from this field.
                            cityList = operatorCityList;
                            updateFormFields();
                            // updateFormFields() clears the consumer number, so the passed number is set again
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessage(Electricity.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    AppUtils.showMessage(Electricity.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if(requestType.compareTo(REQUEST_BILL_FETCH) == 0) {
                // A service-provider-down reply is recognised as plain text before any JSON
                // parsing is attempted.
                if(!response.equals(TransactionCodes.SERVICE_PROVIDER_DOWN.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Only the success status moves on to the bill screen; the bill object
                        // must hold all six keys or the JSONException handler shows the generic
                        // error instead.
                        if (status.equals(TransactionCodes.TRANSFER_SUCCESS.toString())) {
                            JSONObject billObject = jsonObject.getJSONObject("bill");
                            String consumerNumber = billObject.getString("consumer_number");
                            String billingUnit = billObject.getString("billing_unit");
                            String dueDate = billObject.getString("due_date");
                            String amount = billObject.getString("amount");
                            String name = billObject.getString("name");
                            String validator3 = billObject.getString("validator3");

                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdInput.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            // The icon comes from the matching operatorList entry, which carries a
                            // bitmap only after that operator's OperatorImageTask has finished.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorList, operatorIdInput.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", name);
                            intent.putExtra("BillAmount", amount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Validator", validator3);
                            // Request code 4001 is the value onActivityResult checks to read the
                            // payment outcome from ElectricityBill.
                            startActivityForResult(intent, 4001);
                        } else {
                            // Any other status shows the server's message in a dialog whose two
                            // buttons hand control to the retry and refresh callbacks, both given
                            // this activity.
                            String message = jsonObject.getString("message");
                            String title = getResources().getString(R.string.electricity_bill);
                            String positiveButtonLabel = getResources().getString(R.string.ok);
                            DialogButton positiveButton = new DialogButton(positiveButtonLabel, R.drawable.ic_baseline_check_30, new ElectricityRetryCallback(Electricity.this));
                            String negativeButtonLabel = getResources().getString(R.string.no);
                            DialogButton negativeButton = new DialogButton(negativeButtonLabel, R.drawable.ic_baseline_close_24, new ElectricityRefreshCallback(Electricity.this));
                            MaterialDialog dialog = new MaterialDialog(Electricity.this, title, message, false, positiveButton, negativeButton, -111, null);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessage(Electricity.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    AppUtils.showMessage(Electricity.this, MessageType.ERROR, getResources().getString(R.string.service_provider_down));
                }
            } else if(requestType.compareTo(REQUEST_BILLING_UNITS) == 0) {
                // The billing-unit list is built from the "bu" and "name" keys; a parse failure is
                // only printed, and the units read before it are still shown, so a bad reply
                // yields a partial or empty drop-down.
                ArrayList<BillingUnitItem> items = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");
                        items.add(new BillingUnitItem(code, name));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // The new adapter replaces the empty one set by updateFormFields when the
                // billing-unit parameter was chosen.
                ElectricityOperatorAdapter adapter = new ElectricityOperatorAdapter(Electricity.this, Electricity.this, R.layout.billing_unit_row, R.id.txt1, items);
                billingUnitInput.setAdapter(adapter);
            }
        }
    }

    /**
     * Rebuilds the recent-recharge list from scratch on each call, one row per map, in the order
     * given.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> rows) {
        // Old rows are removed first so repeated loads do not append duplicates.
        recentRechargeLayout.removeAllViews();
        for(int i = 0; i<rows.size(); i++) {
            // A divider goes before every row except the first, so n rows get n - 1 dividers.
            if(i > 0) {
                View view = LayoutInflater.from(Electricity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View rechargeItem = LayoutInflater.from(Electricity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImageView = rechargeItem.findViewById(R.id.ivOperator);
            TextView purchasedNumberView = rechargeItem.findViewById(R.id.tvNumber);
            TextView rechargeAmountView = rechargeItem.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateView = rechargeItem.findViewById(R.id.tvRechargeDate);
            TextView statusView = rechargeItem.findViewById(R.id.tvStatus);

            HashMap<String, String> map = rows.get(i);
            String rechargeId = map.get("recharge_id");
            String operatorId = map.get("operator_id");
            String operatorImage = map.get("operator_image");
            AppUtils.loadImage(Electricity.this, operatorImageView, operatorImage);
            purchasedNumberView.setText(map.get("number"));
            rechargeAmountView.setText(map.get("amount"));
            rechargeDateView.setText(map.get("date"));

            // The status is compared with the TransactionStatus names to pick a colour and label;
            // an unmatched status leaves the row's status view as the layout defines it.
            String rechargeStatus = map.get("status");
            if (rechargeStatus.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (rechargeStatus.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (rechargeStatus.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (rechargeStatus.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (rechargeStatus.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // The click listener gets the row's status and recharge ID, so each row opens or acts
            // on its own recharge.
            rechargeItem.setOnClickListener(new ElectricityHistoryListener(Electricity.this, rechargeStatus, rechargeId));
            ViewUtils.applyClickEffect(rechargeItem);
            recentRechargeLayout.addView(rechargeItem);
        }
    }

    /**
     * Handles two results: request code 4001 from ElectricityBill carries the payment outcome, and
     * 9876 from SelectProvider carries the chosen operator; other codes, non-OK results and null
     * data do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome arrives as a TransactionCodes name in the "Response" extra, and the paid
        // amount in "Amount".
        if ((requestCode == 4001) && (resultCode == RESULT_OK)) {
            if (data != null) {
                String response = data.getStringExtra("Response");
                String message = "";

                String amountPaid = data.getStringExtra("Amount");
                // Each known failure code maps to a message that is shown once after the chain; a
                // code matching nothing returns quietly.
                if (response.equals(TransactionCodes.SERVICE_NOT_ACTIVE.toString())) {
                    message = getResources().getString(R.string.service_not_active);
                } else if (response.equals(TransactionCodes.REQUEST_SUBMITTED.toString())) {
                    message = getResources().getString(R.string.bill_payment_request_submitted);
                    // A submitted request gets its own non-cancellable summary dialog instead of a
                    // plain message, filled from the form's current consumer number, provider and
                    // operator icon.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
                    builder.setCancelable(false);

                    View v = LayoutInflater.from(Electricity.this).inflate(R.layout.dialog_view, null);
                    TextView titleView = v.findViewById(R.id.tvTitle);
                    ImageView operatorImageView = v.findViewById(R.id.ivOperator);
                    TextView numberView = v.findViewById(R.id.tvNumber);
                    TextView operatorCircleView = v.findViewById(R.id.tvOperatorCircle);
                    TextView rechargeAmountView = v.findViewById(R.id.tvAmount);
                    Button done = v.findViewById(R.id.btnOk);

                    titleView.setText(message);
                    operatorImageView.setImageBitmap(AppUtils.getOperatorImage(operatorList, operatorIdInput.getText().toString()));
                    numberView.setText(consumerNumberInput.getText().toString().trim());
                    operatorCircleView.setText(providerInput.getText().toString().trim());
                    rechargeAmountView.setText(getResources().getString(R.string.rupee) + " " + amountPaid);

                    builder.setView(v);
                    AlertDialog alertDialog = builder.create();
                    // The transparent window background lets the dialog layout's own background
                    // show without the default frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    done.setOnClickListener(new ElectricityResetListener(Electricity.this, alertDialog));
                    ViewUtils.applyClickEffect(done);
                    // Returning here skips the error message shown for the other codes; the
                    // dialog's done button, through ElectricityResetListener, closes it.
                    return;
                } else if (response.equals(TransactionCodes.LOW_BALANCE.toString())) {
                    message = getResources().getString(R.string.your_balance_is_low);
                } else if (response.equals(TransactionCodes.INVALID_AMOUNT.toString())) {
                    message = getResources().getString(R.string.please_enter_valid_amount);
                } else if (response.equals(TransactionCodes.TRY_LATER.toString())) {
                    message = getResources().getString(R.string.try_after_sometime);
                } else if (response.equals(TransactionCodes.CIRCLE_NOT_ACTIVE.toString())) {
                    message = getResources().getString(R.string.circle_not_active);
                } else if (response.equals(TransactionCodes.OPERATOR_NOT_ACTIVE.toString())) {
                    message = getResources().getString(R.string.operator_not_active);
                } else if (response.equals(TransactionCodes.SYSTEM_ERROR.toString())) {
                    message = getResources().getString(R.string.system_error_please_contact_admin);
                } else if (response.equals(TransactionCodes.SYSTEM_DOWN.toString())) {
                    message = getResources().getString(R.string.system_down);
                } else if (response.equals(TransactionCodes.SERVICE_DOWN.toString())) {
                    message = getResources().getString(R.string.service_down);
                } else {
                    // An unrecognised response code shows nothing.
                    return;
                }

                // Every matched failure code ends here as an error message.
                AppUtils.showMessage(Electricity.this, MessageType.ERROR, message);
            }
        } else if ((requestCode == 9876) && (resultCode == RESULT_OK)) {
            // The chosen operator's ID, name, parameter and data list come back as extras; the
            // list replaces cityList before updateFormFields reads it.
            if (data != null) {
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                String electricityParameter = data.getStringExtra("ElectricityParameter");
                cityList = data.getStringArrayListExtra("DataList");

                operatorIdInput.setText(operatorID);
                providerInput.setText(operatorName);
                electricityParameterView.setText(electricityParameter);
                // Reshapes the form for the newly selected operator, which also clears any
                // consumer number and extra-field text typed before.
                updateFormFields();
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread, then replaces that operator's entry in
     * operatorList with a copy that holds the bitmap. As a non-static inner class it reaches the
     * activity's current operatorList.
     */
    public class OperatorImageTask extends AsyncTask<MediaItem, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
         * the main-thread step sees the item passed to execute.
         */
        public MediaItem operator;

        @Override
        public Bitmap doInBackground(MediaItem... mediaItems) {
            operator = mediaItems[0];
            // An empty icon path skips the download; the entry is still replaced, with a null
            // bitmap.
            if(!operator.url.equals("")) {
                String url = ApiEndpoints.IMAGE_BASE_URL + operator.url;
                // The icon path is appended to ApiEndpoints.IMAGE_BASE_URL; try-with-resources
                // closes the stream, and any failure is printed and yields a null bitmap.
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, so changing operatorList here does not race with the other
         * main-thread code that reads it.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A new item is built because the bitmap is a constructor argument; the other fields
            // are passed back in the same order used when the list was parsed, so title stays the
            // operator ID and code the parameter.
            MediaItem updated = new MediaItem(operator.title, operator.type, operator.url, bitmap, operator.code, operator.tags);
            int index = -1;
            // The entry is found by title in the list held now, which may be a newer list than the
            // one this task's item came from.
            for (int i = 0; i < operatorList.size(); i++) {
                if (operatorList.get(i).title.equals(operator.title)) {
                    index = i;
                    break;
                }
            }
            operatorList.set(index, updated);
        }
    }

    /**
     * Requests the recent-recharge history; results reach onHistoryLoaded, since this activity is
     * passed as the listener.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        // The service type is sent as the number 6 run through AppUtils.encode, like the other
        // request values.
        params.put("service_type", AppUtils.encode(String.valueOf(6)));
        new RechargeHistoryFetcher(Electricity.this, Electricity.this, Electricity.this, params).load();
    }

    /**
     * Validates the form in three stages, each running only if the previous one passed: a selected
     * operator, a consumer number of the right shape, then either the extra field or the mobile
     * number. The bill request is sent only when every stage leaves isFormFilled true.
     */
    public void onProceedClick(View view) {
        Boolean isFormFilled = false;
        Pattern pattern = null;
        String value = FieldValidator.getText(consumerNumberInput), operatorId = FieldValidator.getText(operatorIdInput);
        // An operator ID of "" or "0" means no provider has been picked; a warning is shown and
        // the later stages are skipped.
        if (FieldValidator.textEquals(operatorIdInput, "") || FieldValidator.textEquals(operatorIdInput, "0")) {
            AppUtils.showMessage(Electricity.this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
        } else {
            isFormFilled = true;
        }

        if (isFormFilled) {
            // Picks a regular expression by operator ID. For example ID 53 needs 100 followed by
            // seven digits, so 1001234567 passes and 2001234567 fails; IDs not listed get no
            // pattern and fall back to a non-empty check.
            if (operatorId.equals("59")) {
                pattern = Pattern.compile("^1[0-9]{11}$");
            } else if (operatorId.equals("60")) {
                pattern = Pattern.compile("^2[0-9]{11}$");
            } else if (operatorId.equals("62")) {
                pattern = Pattern.compile("^3[0-9]{11}$");
            } else if (operatorId.equals("146")) {
                // This accepts 12 characters: 1 or 8 followed by eleven digits.
                pattern = Pattern.compile("^(1|8)[0-9]{11}$");
            } else if (operatorId.equals("69") || operatorId.equals("45") || operatorId.equals("84") || operatorId.equals("145")) {
                pattern = Pattern.compile("^[0-9]{12}$");
            } else if (operatorId.equals("135") || operatorId.equals("73")) {
                pattern = Pattern.compile("^[0-9]{11}$");
            } else if (operatorId.equals("51")) {
                pattern = Pattern.compile("^[0-9]{1,10}$");
            } else if (operatorId.equals("71") || operatorId.equals("81")) {
                pattern = Pattern.compile("^(2){1}[0-9]{11}$");
            } else if (operatorId.equals("72")) {
                pattern = Pattern.compile("^(3){1}[0-9]{11}$");
            } else if (operatorId.equals("136")) {
                // This class also admits commas, so ten characters of digits and commas pass for
                // ID 136.
                pattern = Pattern.compile("^[0-9\\,]{10}$");
            } else if (operatorId.equals("82") || operatorId.equals("142") || operatorId.equals("143") || operatorId.equals("85")) {
                pattern = Pattern.compile("^[0-9]{10}$");
            } else if (operatorId.equals("65") || operatorId.equals("66")) {
                pattern = Pattern.compile("^[0-9]{9}$");
            } else if (operatorId.equals("137") || operatorId.equals("138") || operatorId.equals("50")) {
                pattern = Pattern.compile("^[0-9]{9,10}$");
            } else if (operatorId.equals("53")) {
                // Ten characters in all: the fixed 100 prefix plus seven digits.
                pattern = Pattern.compile("^100[0-9]{7}$");
            } else if (operatorId.equals("54") || operatorId.equals("55") || operatorId.equals("56") || operatorId.equals("58")) {
                pattern = Pattern.compile("^[0-9]{5,11}$");
            } else if (operatorId.equals("75") || operatorId.equals("57")) {
                pattern = Pattern.compile("^[0-9]{9,12}$");
            } else if (operatorId.equals("74")) {
                pattern = Pattern.compile("^[0-9]{1,6}$");
            } else if (operatorId.equals("76")) {
                pattern = Pattern.compile("^[0-9A-Za-z/]{1,20}$");
            } else if (operatorId.equals("70")) {
                pattern = Pattern.compile("^[0-9A-Za-z/]{8,20}$");
            } else if (operatorId.equals("78")) {
                pattern = Pattern.compile("^[0-9]{5,13}$");
            } else if (operatorId.equals("139")) {
                pattern = Pattern.compile("^[0-9]{5,10}$");
            } else if (operatorId.equals("80")) {
                pattern = Pattern.compile("^[0-9]{6,10}$");
            } else if (operatorId.equals("140")) {
                pattern = Pattern.compile("^[0-9]{3,15}$");
            } else if (operatorId.equals("141")) {
                pattern = Pattern.compile("^[0-9]{8,15}$");
            } else if (operatorId.equals("42")) {
                // Hyphens are allowed within the character count for IDs 42, 43, 144 and 86, so
                // 12-34567-89 counts as 11 characters.
                pattern = Pattern.compile("^[0-9\\-]{9,11}$");
            } else if (operatorId.equals("43")) {
                pattern = Pattern.compile("^[0-9\\-]{8,12}$");
            } else if (operatorId.equals("144")) {
                pattern = Pattern.compile("^[0-9\\-]{10,12}$");
            } else if (operatorId.equals("47") || operatorId.equals("87") || operatorId.equals("148") || operatorId.equals("149")) {
                pattern = Pattern.compile("^[0-9]{10,12}$");
            } else if (operatorId.equals("48")) {
                pattern = Pattern.compile("^[0-9]{1,15}$");
            } else if (operatorId.equals("49")) {
                // The class includes a space, letters and commas, so ID 49 accepts 10 to 12 of any
                // of these.
                pattern = Pattern.compile("^[0-9 A-Z,a-z]{10,12}$");
            } else if (operatorId.equals("63")) {
                pattern = Pattern.compile("^[0-9]{9,13}$");
            } else if (operatorId.equals("67")) {
                // Both alternatives are anchored on their own: a 6 followed by ten or eleven
                // digits, or 06 followed by nine or ten digits, giving 11 or 12 characters either
                // way.
                pattern = Pattern.compile("^6[0-9]{10,11}$|^06[0-9]{9,10}$");
            } else if (operatorId.equals("68")) {
                pattern = Pattern.compile("^[0-9\\,]{9}$");
            } else if (operatorId.equals("83")) {
                pattern = Pattern.compile("^[0-9]{1,12}$");
            } else if (operatorId.equals("86")) {
                pattern = Pattern.compile("^[0-9\\-]{13}$");
            } else if (operatorId.equals("147")) {
                pattern = Pattern.compile("^[0-9A-Za-z]{1,12}$");
            }

            Boolean match;
            if (pattern != null) {
                // Because each pattern starts with ^ and ends with $, find succeeds only when the
                // whole value matches.
                match = pattern.matcher(value).find();
            } else {
                // Without a pattern the only rule is that the field is not empty.
                match = !FieldValidator.textEquals(consumerNumberInput, "");
            }

            if (!match) {
                // The message is chosen by operator ID to name the expected number type; IDs not
                // listed keep the generic consumer-number message.
                String errorMessage = getResources().getString(R.string.please_enter_valid_consumer_number);

                if (operatorId.equals("59") || operatorId.equals("60") || operatorId.equals("62") || operatorId.equals("146")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_12_digit_k_number);
                } else if (operatorId.equals("69") || operatorId.equals("135") || operatorId.equals("83") || operatorId.equals("147") || operatorId.equals("50")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_consumer_id);
                } else if (operatorId.equals("45")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_12_digit_consumer_number);
                } else if (operatorId.equals("51")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_customer_id_account_id);
                } else if (operatorId.equals("71") || operatorId.equals("72") || operatorId.equals("81")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_k_number);
                } else if (operatorId.equals("136") || operatorId.equals("85")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_10_digit_consumer_number);
                } else if (operatorId.equals("145")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_12_digit_ca_number);
                } else if (operatorId.equals("65") || operatorId.equals("66")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_9_digit_ca_number);
                } else if (operatorId.equals("73")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_11_digit_consumer_id);
                } else if (operatorId.equals("137")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_customer_id);
                } else if (operatorId.equals("53") || operatorId.equals("80")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_business_partner_number);
                } else if (operatorId.equals("54") || operatorId.equals("138") || operatorId.equals("139") || operatorId.equals("78") || operatorId.equals("140") || operatorId.equals("55") || operatorId.equals("82") || operatorId.equals("142") || operatorId.equals("143") || operatorId.equals("144") || operatorId.equals("84") || operatorId.equals("56") || operatorId.equals("87") || operatorId.equals("57") || operatorId.equals("58") || operatorId.equals("148") || operatorId.equals("149")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_consumer_number);
                } else if (operatorId.equals("75") || operatorId.equals("74") || operatorId.equals("141") || operatorId.equals("47") || operatorId.equals("49")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_account_number);
                } else if (operatorId.equals("76") || operatorId.equals("86")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_service_connection_number);
                } else if (operatorId.equals("70") || operatorId.equals("63") || operatorId.equals("48")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_service_number);
                } else if (operatorId.equals("42") || operatorId.equals("43") || operatorId.equals("67")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_ca_number);
                } else if (operatorId.equals("68")) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_9_digit_account_number);
                }
                // The error appears on the field itself and focus moves there; no separate message
                // is shown.
                consumerNumberInput.setError(errorMessage);
                consumerNumberInput.requestFocus();
            }

            // isFormFilled now follows the pattern result alone.
            if (!match) {
                isFormFilled = false;
            } else {
                isFormFilled = true;
            }
        }

        // With a parameter other than "0" and an empty extra field, the parameter picks the error
        // to show; for CITY a warning message is shown instead of a field error, since that field
        // cannot be typed into.
        if (isFormFilled) {
            if (!FieldValidator.textEquals(electricityParameterView, "0") && billingUnitInput.getText().toString().trim().equals("")) {
                isFormFilled = false;
                String electricityParam = FieldValidator.getText(electricityParameterView);
                if(electricityParam.equals(ElectricityParameter.SUBDIVISION.toString())) {
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_subdivision));
                    billingUnitInput.requestFocus();
                } else if(electricityParam.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_cycle_number));
                    billingUnitInput.requestFocus();
                } else if(electricityParam.equals(ElectricityParameter.BILLING_UNIT.toString())) {
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_billing_unit));
                    billingUnitInput.requestFocus();
                } else if(electricityParam.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
                    billingUnitInput.setError(getResources().getString(R.string.please_enter_account_number));
                    billingUnitInput.requestFocus();
                } else if(electricityParam.equals(ElectricityParameter.CITY.toString())) {
                    AppUtils.showMessage(Electricity.this, MessageType.WARNING, getResources().getString(R.string.please_select_city));
                }
                else if(electricityParam.equals(ElectricityParameter.NOT_REQUIRED.toString())) {
                    // For a parameter of NOT_REQUIRED an empty extra field is accepted and
                    // isFormFilled is set back to true.
                    isFormFilled = true;
                }
            } else {
                // The mobile number must be present, exactly 10 characters long and accepted by
                // AppUtils.isValidMobileNumber.
                if (FieldValidator.textEquals(customerMobileInput, "")) {
                    isFormFilled = false;
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    customerMobileInput.requestFocus();
                } else if ((FieldValidator.getLength(customerMobileInput) != 10) || (!AppUtils.isValidMobileNumber(customerMobileInput.getText().toString().trim()))) {
                    isFormFilled = false;
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                }
            }
        }

        // requestType is set before sending so the reply is read by the bill-fetch branch of
        // onResponse.
        if (isFormFilled) {
            requestType = REQUEST_BILL_FETCH;
            HashMap<String, String> params = new HashMap<>();
            // FieldValidator.putText places the consumer number under "consumer_number"; the other
            // values are trimmed and encoded here.
            FieldValidator.putText(consumerNumberInput, params, "consumer_number");
            // The extra field's text is sent as "validator", whatever it holds for the chosen
            // parameter, and is empty when the row is hidden.
            params.put("validator", AppUtils.encode(billingUnitInput.getText().toString().trim()));
            params.put("operator_id", AppUtils.encode(operatorIdInput.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encode(customerMobileInput.getText().toString().trim()));
            new ApiRequest2(Electricity.this, Electricity.this, ApiEndpoints.FETCH_ELECTRICITY_BILL, params, Electricity.this, true).send();
        }
    }

    /**
     * Receives the balance text from WalletBalanceLoader and shows it as given.
     */
    @Override
    public void setWalletBalance(String walletBalance) {
        walletBalanceView.setText(walletBalance);
    }

    /**
     * Sets up the toolbar with an up arrow, binds the views, then starts the operator-list,
     * recent-recharge and wallet-balance loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        providerInput = findViewById(R.id.txtProvider);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        customerMobileInput = findViewById(R.id.txtCustomerMobileNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdInput = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityParameterView = findViewById(R.id.tvElectricityParameter);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);

        // Only afterTextChanged acts: it rechecks the mobile number on each edit and marks the
        // field with an error while the typed value is not yet valid.
        customerMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!AppUtils.isValidMobileNumber(customerMobileInput.getText().toString().trim())) {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                }
            }
        });

        // The extra row stays hidden until an operator is chosen and updateFormFields decides
        // whether it is needed.
        billingUnitLayout.setVisibility(View.GONE);

        // requestType is set before the send so the reply is parsed as the operator list.
        HashMap<String, String> map = new HashMap<>();
        requestType = REQUEST_OPERATOR_LIST;
        new ApiRequest2(Electricity.this, Electricity.this, ApiEndpoints.ELECTRICITY_OPERATORS, map, Electricity.this, true).send();

        // Tapping the provider opens SelectProvider with request code 9876, which onActivityResult
        // checks; the list passed is whatever operatorList holds at that moment, so a tap before
        // the reply passes an empty list.
        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Electricity.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, providerInput);

        // History is requested after the operator request; its rows reach onHistoryLoaded, not
        // onResponse.
        loadRecentRecharges();

        // The balance view is bound before the loader starts, so setWalletBalance finds it
        // assigned when it is called.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new WalletBalanceLoader(Electricity.this, this, Electricity.this, false).load();
    }

    /**
     * Pairs a billing unit code with its display name for the billing-unit drop-down; as a
     * non-static inner class each instance belongs to an activity instance.
     */
    public class BillingUnitItem {

        public String billingUnitName, billingUnitCode;

        public BillingUnitItem(String billingUnitCode, String billingUnitName) {
            this.billingUnitCode = billingUnitCode;
            this.billingUnitName = billingUnitName;
        }

        /**
         * Returns the code, not the name; a plain ArrayAdapter, as used in updateFormFields,
         * displays and filters items by their toString text.
         */
        @Override
        public String toString() {
            return billingUnitCode;
        }
    }
}
