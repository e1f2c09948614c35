/*
 * Shows one member's transaction list for a date range and lets the user change the range.
 * onCreate takes the member from the "Details" extra, fills both date fields with today, and loads
 * today's transactions behind a shimmer placeholder. loadTransactions converts the day/month/year
 * field text into the year-month-day form sent to the API, and onResponse turns the returned JSON
 * array into TransactionItem2 rows for TransactionHistoryAdapter. The two date pickers only
 * rewrite their fields; a new request is sent only when the search button calls onSearchClick.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.RequestDetails;
import app.core.ResponseListener;
import app.core.TransactionHistoryAdapter;
import app.core.TransactionItem2;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberTransactionHistoryDetails extends AppCompatActivity implements ResponseListener {

    public ListView reportList;
    /**
     * Stays empty if the activity was started without a "Details" extra.
     */
    public String memberId = "";
    public EditText fromDateField, toDateField;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String result, boolean error) {
        // On an error result the shimmer placeholder stays on screen.
        if (!error) {
            reportList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<TransactionItem2> transactions = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String number = jsonObject.getString("number");
                    String status = jsonObject.getString("status");

                    // Amounts lose trailing zeros for display: "100.00" becomes "100" and "12.50"
                    // becomes "12.5"; unparseable text shows "0".
                    String rechargeAmount = jsonObject.getString("recharge_amount");
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(rechargeAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    String txnId = jsonObject.getString("txn_id");

                    String serverDate = jsonObject.getString("recharge_date");
                    // If serverDate does not match the server pattern, the row shows the
                    // current time instead.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The 24-hour server time is redisplayed day-first on a 12-hour clock with an
                    // AM/PM marker, so "14:07:09" appears as "02:07:09" with the afternoon marker.
                    String rechargeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    String operatorReference = jsonObject.getString("operator_reference");
                    String circleId = jsonObject.getString("circle_id");
                    String circleName = jsonObject.getString("circle_name");
                    String service = jsonObject.getString("service");
                    String apiMessage = jsonObject.getString("api_message");
                    String icon = jsonObject.getString("icon");

                    TransactionItem2 item = new TransactionItem2(operatorId, operatorName, number, status, amount.stripTrailingZeros().toPlainString(), txnId, rechargeDate, operatorReference, circleId, circleName, service, apiMessage, icon);
                    transactions.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(MemberTransactionHistoryDetails.this, R.layout.list_item_transaction, transactions, true);
            reportList.setAdapter(adapter);
            // The empty view is attached after the adapter, so it shows when the parsed list has
            // no rows.
            reportList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both fields default to today, so the first load covers only the current day.
        fromDateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        // Without the "Details" extra no request is made and memberId stays empty.
        if (intent.hasExtra("Details")) {
            RequestDetails member = (RequestDetails) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.firstName + " " + member.lastName + " (" + member.displayId + ")");
            memberId = member.customerId;

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            // The first load passes false to ApiRequest2, while the shimmer placeholder is on
            // screen.
            loadTransactions(false);
        }
    }

    /**
     * Builds the id, from_date and to_date parameters, each passed through AppUtils.encode, and
     * sends them to the member-transactions endpoint.
     */
    public final void loadTransactions(Boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encode(memberId));

        String fromDate = "";
        // An empty field, or one whose text fails to parse, sends an empty from_date.
        if (!FieldValidator.textEquals(fromDateField, "")) {
            try {
                // SimpleDateFormat is lenient by default, so a day past the month's end rolls over
                // into the next month instead of failing.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FieldValidator.textEquals(toDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppUtils.encode(fromDate));
        params.put("to_date", AppUtils.encode(toDate));

        new ApiRequest2(this, this, ApiEndpoints.MEMBER_TRANSACTIONS, params, MemberTransactionHistoryDetails.this, showProgress).send();
    }

    public void onSearchClick(View view) {
        // Searching re-reads both fields, so date changes take effect only here.
        loadTransactions(true);
    }

    public void onFromDateClick(View view) {
        // The picker starts at today unless the field holds a date, in which case it opens on that
        // date.
        final Calendar calendar = Calendar.getInstance();
        if (!FieldValidator.textEquals(fromDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                // On a parse failure the date comes from FieldValidator.toDate.
                date = FieldValidator.toDate(e);
            }
            calendar.setTime(date);
        }
        int chosenYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
        // adjustment is needed here.
        int chosenMonth = calendar.get(Calendar.MONTH);
        int chosenDay = calendar.get(Calendar.DAY_OF_MONTH);
        // date picker dialog
        DatePickerDialog picker = new DatePickerDialog(MemberTransactionHistoryDetails.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // The picker's month is zero-based, so it is incremented before
                            // building the day/month/year text; choosing March gives monthOfYear 2
                            // and text month 3.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FieldValidator.toDate(e);
                        }
                        String dateText = FieldValidator.formatDate("dd/MM/yyyy", date);
                        fromDateField.setText(dateText);
                    }
                }, chosenYear, chosenMonth, chosenDay);
        // The dialog is handed to FieldValidator.configureDatePicker together with its DatePicker.
        FieldValidator.configureDatePicker(picker.getDatePicker(), picker);
    }

    public void onToDateClick(View view) {
        // Mirrors onFromDateClick but reads and writes the end-date field.
        final Calendar calendar = Calendar.getInstance();
        if (!FieldValidator.textEquals(toDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = FieldValidator.toDate(e);
            }
            calendar.setTime(date);
        }
        int chosenYear = calendar.get(Calendar.YEAR);
        int chosenMonth = calendar.get(Calendar.MONTH);
        int chosenDay = calendar.get(Calendar.DAY_OF_MONTH);
        // date picker dialog
        DatePickerDialog picker = new DatePickerDialog(MemberTransactionHistoryDetails.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // As in the start-date picker, the zero-based month is incremented
                            // before parsing.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FieldValidator.toDate(e);
                        }
                        String dateText = FieldValidator.formatDate("dd/MM/yyyy", date);
                        toDateField.setText(dateText);
                    }
                }, chosenYear, chosenMonth, chosenDay);
        FieldValidator.configureDatePicker(picker.getDatePicker(), picker);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
