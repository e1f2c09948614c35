/*
 * Shows the wallet balance and a list of wallet entries, which the user can filter by a date
 * range. onCreate starts an unfiltered WALLET_SUMMARY request while the list is hidden behind a
 * shimmer placeholder, and loads the balance separately through WalletBalanceLoader, which reports
 * back through setWalletBalance. Both the first load and every search reply arrive in onResponse,
 * which parses a JSON array into TransactionItem rows and installs a fresh adapter. The two date
 * fields hold dd/MM/yyyy text, and onSearchClick converts them to yyyy-MM-dd before sending.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.wallet.WalletItemClickListener;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.TransactionAdapter;
import app.core.TransactionItem;
import app.core.ViewUtils;
import app.core.WalletBalanceCallback;
import app.core.WalletBalanceLoader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletSummary extends AppCompatActivity implements ResponseListener, WalletBalanceCallback {

    public TextView balanceView;
    public EditText fromDateField, toDateField;
    public Button searchButton;
    public ListView summaryList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    /**
     * The first load and onSearchClick both post to summaryEndpoint; balanceEndpoint is handed
     * only to WalletBalanceLoader.load.
     */
    public String summaryEndpoint = ApiEndpoints.WALLET_SUMMARY, balanceEndpoint = ApiEndpoints.BALANCE;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceView = findViewById(R.id.tvWalletBalance);
        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        summaryList = findViewById(R.id.lvWalletSummary);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        HashMap<String, String> data = new HashMap<>();

        // onResponse swaps these two views back, but only when the request succeeds.
        summaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The empty map sends no from_date or to_date, so the first load has no date filter.
        new ApiRequest2(this, this, summaryEndpoint, data, this, false).execute();

        ViewUtils.applyClickEffect(fromDateField, toDateField, searchButton);

        new WalletBalanceLoader(this, this, this, false).load(balanceEndpoint);
    }

    @Override
    public void setWalletBalance(String balance) {
        balanceView.setText(balance);
    }

    /**
     * Opens a date picker set to the date already in the from field, parsed as dd/MM/yyyy, or to
     * today's date when the field is empty.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FieldValidator.textEquals(fromDateField, "")) {
            Date storedDate;
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                String date = fromDateField.getText().toString().trim();
                storedDate = dateFormatter.parse(date);
            }catch(ParseException e){
                storedDate = FieldValidator.toDate(e);
            }
            calendar.setTime(storedDate);
        }

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value is
        // passed through without adjustment.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Date selectedDate;
                        try {
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                            // The picker's month is zero-based, hence the +1. For example, day 5
                            // with month index 0 gives "5/1/" plus the year, and formatting it
                            // again through dd/MM/yyyy produces the zero-padded "05/01/" form
                            // stored in the field.
                            String fromDate = day + "/" + (month + 1) + "/" + year;
                            selectedDate = dateFormatter.parse(fromDate);
                        } catch (ParseException e) {
                            selectedDate = FieldValidator.toDate(e);
                        }
                        String formattedDate = FieldValidator.formatDate("dd/MM/yyyy", selectedDate);
                        fromDateField.setText(formattedDate);
                    }
                }, year, month, day);

        FieldValidator.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works like onFromDateClick but reads and writes toDateField; the two fields are set
     * independently of each other.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FieldValidator.textEquals(toDateField, "")) {
            Date storedDate;
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                String date = toDateField.getText().toString().trim();
                storedDate = dateFormatter.parse(date);
            }catch(ParseException e){
                storedDate = FieldValidator.toDate(e);
            }
            calendar.setTime(storedDate);
        }

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Date selectedDate;
                        try {
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                            String toDate = day + "/" + (month + 1) + "/" + year;
                            selectedDate = dateFormatter.parse(toDate);
                        } catch (ParseException e) {
                            selectedDate = FieldValidator.toDate(e);
                        }
                        String formattedDate = FieldValidator.formatDate("dd/MM/yyyy", selectedDate);
                        toDateField.setText(formattedDate);
                    }
                }, year, month, day);

        FieldValidator.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Reveals the list and removes the shimmer before parsing, so even an empty or
            // unparseable reply ends the loading state.
            summaryList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<TransactionItem> transactionList = new ArrayList<>();
            try {
                JSONArray jArray = new JSONArray(response);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // created_at is read as yyyy-MM-dd HH:mm:ss and shown in 12-hour form with
                    // AM/PM; for example, 14:05:00 becomes 02:05:00 PM. If the text cannot be
                    // parsed, dateTime keeps its new Date() value, so the row shows the current
                    // time.
                    String dateTimeString = jObject.getString("created_at");
                    Date dateTime = new Date();
                    try {
                        SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateTime = inputFormatter.parse(dateTimeString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat outputFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String formattedDateTime = outputFormatter.format(dateTime);

                    // Each amount falls back to zero when its key is missing or its text is not
                    // numeric, because catching Exception covers both JSONException and
                    // NumberFormatException. The amount is then rounded to two decimals with
                    // HALF_UP, so "12.345" becomes 12.35 and "7" becomes 7.00.
                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(jObject.getString("credit_amount"));
                    }catch(Exception e){
                        creditAmount = BigDecimal.ZERO;
                    }
                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(jObject.getString("debit_amount"));
                    }catch(Exception e){
                        debitAmount = BigDecimal.ZERO;
                    }
                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(jObject.getString("wallet_balance"));
                    }catch(Exception e){
                        walletBalance = BigDecimal.ZERO;
                    }
                    // remark and transaction_type are required: if either is missing, a
                    // JSONException ends the loop, and only the rows added before it are shown.
                    String remark = jObject.getString("remark");
                    String transactionType = jObject.getString("transaction_type");
                    transactionList.add(new TransactionItem(
                            formattedDateTime,
                            creditAmount.setScale(2, RoundingMode.HALF_UP),
                            debitAmount.setScale(2, RoundingMode.HALF_UP),
                            walletBalance.setScale(2, RoundingMode.HALF_UP),
                            remark,
                            transactionType
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is built for every reply, so a search result replaces the previous
            // rows rather than adding to them.
            TransactionAdapter adapter = new TransactionAdapter(this, R.layout.list_item_wallet, transactionList);
            summaryList.setAdapter(adapter);

            summaryList.setOnItemClickListener(new WalletItemClickListener(WalletSummary.this));

            // The empty view appears whenever the list ends up with no rows, for example when a
            // search matches nothing or the reply is not a JSON array.
            summaryList.setEmptyView(emptyView);
        }
    }

    /**
     * Converts each filled-in date field from dd/MM/yyyy to yyyy-MM-dd, so "05/01/" plus a year
     * becomes that year followed by "-01-05". A field that is empty or cannot be parsed sends an
     * empty string, and both keys are sent every time after passing through AppUtils.encode.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        String formattedFromDate = "";
        String formattedToDate = "";

        if (!FieldValidator.textEquals(fromDateField, "")) {
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                String date = fromDateField.getText().toString().trim();
                Date storedDate = dateFormatter.parse(date);
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                formattedFromDate = dateFormatter.format(storedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!FieldValidator.textEquals(toDateField, "")) {
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                String toDateString = toDateField.getText().toString().trim();
                Date storedDate = dateFormatter.parse(toDateString);
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                formattedToDate = dateFormatter.format(storedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        data.put("from_date", AppUtils.encode(formattedFromDate));
        data.put("to_date", AppUtils.encode(formattedToDate));

        // The reply goes to the same onResponse as the first load, which rebuilds the list from
        // it.
        new ApiRequest2(this, this, summaryEndpoint, data, this, true).execute();
    }

}
