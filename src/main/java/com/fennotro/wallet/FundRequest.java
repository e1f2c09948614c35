/*
 * Collects a fund request (source bank, destination bank, payment date, payment mode, reference
 * number, remark and amount) and posts it to the server. Loading is a chain of requests that all
 * answer through the single onResponse callback. onCreate asks for destination banks, that reply
 * starts the minimum-amount lock request, and that reply starts loading the source banks.
 * currentStep records which request is in flight so the callback can tell the replies apart. If no
 * source banks come back, an add-bank screen opens and the list reloads when it returns OK; the
 * send button validates in a fixed order, posts, and finishes on success.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.m2recharge.R;
import com.fennotro.other_services.AddBank;

import app.util.FieldValidator;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.data.BankItem;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;
import app.core.wallet.DatePickerListener;
import app.core.wallet.FromBankClickListener;
import app.core.wallet.ToBankClickListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundRequest extends AppCompatActivity implements ResponseListener {

    /**
     * fromBankIdView and toBankIdView hold the selected bank ids as text, while the
     * AutoCompleteTextViews show the names; validation treats "0" in an id view as nothing chosen.
     */
    public TextView fromBankIdView;
    public AutoCompleteTextView fromBankInput;
    public TextInputEditText paymentDateInput, transactionNumberInput, amountInput, remarkInput;
    public TextInputLayout amountLayout, transactionNumberLayout;
    public Button sendRequestButton;

    /**
     * paymentModeView holds the numeric code of the chosen mode (1 to 11, or 0 for none), and that
     * code is what goes out as payment_mode.
     */
    public TextView toBankIdView, paymentModeView;
    public AutoCompleteTextView toBankInput, paymentModeInput;

    /**
     * Display labels in dropdown order; the item listener maps a picked label back to its code by
     * comparing it with the same string resources.
     */
    public ArrayList<String> paymentModes;
    /**
     * Source banks from the latest FROM_BANKS reply, passed to BankItem.isValid during validation.
     */
    public ArrayList<BankItem> fromBanks = new ArrayList<>();
    public static final int stepNone = 0;
    /**
     * Must be set before each ApiRequest2 is executed, because onResponse reads only this value to
     * decide how to parse the reply it receives.
     */
    public Integer currentStep = stepNone;

    // The response handler dispatches on currentStep to tell which request answered
    public final Integer stepLoadToBanks = 1, stepLoadFromBanks = 8, stepLoadFundLock = 7, stepSubmit = 2;
    /**
     * Minimum amount as plain text from the lock reply; while it is still empty, the amount check
     * falls back to a minimum of 0.
     */
    public String fundRequestLock = "";
    /**
     * Set from the isDMT intent extra; when true the submit adds fund_request_type=2, otherwise
     * that key is left out.
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromBankIdView = findViewById(R.id.tvFromBankID);
        fromBankInput = findViewById(R.id.txtFromBank);
        paymentDateInput = findViewById(R.id.txtPaymentDate);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        amountLayout = findViewById(R.id.ipAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);
        transactionNumberLayout = findViewById(R.id.ipTransactionNumber);

        toBankIdView = findViewById(R.id.tvToBankID);
        toBankInput = findViewById(R.id.txtToBank);
        paymentModeView = findViewById(R.id.tvPaymentMode);
        paymentModeInput = findViewById(R.id.txtPaymentMode);

        AppUtils.applyInputFilter(remarkInput);

        // Tapping opens the whole suggestion list at once instead of waiting for typed characters,
        // which matters once the from-bank field gets a threshold of 3.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBankInput.showDropDown();
            }
        });

        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBankInput.showDropDown();
            }
        });

        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentModeInput.showDropDown();
            }
        });

        paymentDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Defaults to today; if the field already holds a dd/MM/yyyy date, the picker
                // opens on that date instead.
                final Calendar calendar = Calendar.getInstance();

                if (!FieldValidator.textEquals(paymentDateInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FieldValidator.toDate(e);
                    }
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes, so the
                // value is passed on unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                // The chosen date is delivered to DatePickerListener, and the dialog is handed to
                // FieldValidator.configureDatePicker; show() is not called in this method.
                DatePickerDialog datePickerDialog = new DatePickerDialog(FundRequest.this, new DatePickerListener(FundRequest.this), year, month, day);
                FieldValidator.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        paymentModes = new ArrayList<>();
        paymentModes.add(getResources().getString(R.string.cash));
        paymentModes.add(getResources().getString(R.string.cheque));
        paymentModes.add(getResources().getString(R.string.neft));
        paymentModes.add(getResources().getString(R.string.rtgs));
        paymentModes.add(getResources().getString(R.string.imps));
        paymentModes.add(getResources().getString(R.string.upi));
        paymentModes.add(getResources().getString(R.string.third_party_app));
        paymentModes.add(getResources().getString(R.string.upi_app_payment));
        paymentModes.add(getResources().getString(R.string.collect_pay_request));
        paymentModes.add(getResources().getString(R.string.upi_intent));
        paymentModes.add(getResources().getString(R.string.qr));

        ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, paymentModes);
        paymentModeInput.setAdapter(paymentModeAdapter);
        // Writes the picked label's server code into paymentModeView and sets the reference
        // field's hint for that mode. Because labels are matched against resource strings,
        // matching follows whatever strings the current locale supplies.
        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String paymentMode = (String) paymentModeInput.getAdapter().getItem(position);
                // Cash needs no reference, so the field is filled with "Cash" and disabled; the
                // later empty-reference check then passes without user input.
                if(paymentMode.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setText("Cash");
                    transactionNumberInput.setEnabled(false);
                    paymentModeView.setText(String.valueOf(1));
                } else if(paymentMode.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(2));
                } else if(paymentMode.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(3));
                } else if(paymentMode.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(4));
                } else if(paymentMode.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(5));
                } else if(paymentMode.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(6));
                } else if(paymentMode.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(7));
                } else if(paymentMode.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(8));
                } else if(paymentMode.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(9));
                } else if(paymentMode.equals(getResources().getString(R.string.upi_intent))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(10));
                } else if(paymentMode.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(11));
                } else {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText("0");
                    paymentModeInput.setText("");
                }
            }
        });

        // The isDMT extra is read only when present, so isDmt otherwise keeps its false default.
        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        // Starts the load chain at step 1 (destination banks); onResponse then moves to the lock
        // amount and then to the source banks.
        currentStep = stepLoadToBanks;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest2(FundRequest.this, this, ApiEndpoints.TO_BANKS, params, this, Boolean.TRUE).execute();

        ViewUtils.applyClickEffect(sendRequestButton, paymentDateInput);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Bank, date and mode problems show
     * a message, while reference, remark and amount problems set an error on that field and focus
     * it.
     */
    public void onSendRequestClick(View v) {
        String amountText = amountInput.getText().toString().trim();

        // An empty or unparsable amount becomes 0.0, so it fails the positive-amount check instead
        // of throwing; an empty or unparsable lock likewise gives a minimum of 0.0.
        Double amount, minAmount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            minAmount = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            minAmount = 0.0;
        }

        Boolean valid;
        if (FieldValidator.textEquals(fromBankIdView, "0")) {
            valid = false;
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_enter_from_bank));
        }  else if (!BankItem.isValid(FieldValidator.getText(fromBankIdView), FieldValidator.getText(fromBankInput), fromBanks)) {
            valid = false;
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if (FieldValidator.textEquals(toBankIdView, "0")) {
            valid = false;
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_select_to_bank));
        } else if (FieldValidator.textEquals(paymentDateInput, "")) {
            valid = false;
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_enter_payment_date));
        } else if (FieldValidator.textEquals(paymentModeView, "0")) {
            valid = false;
            AppUtils.showMessage(this, MessageType.ERROR, getResources().getString(R.string.please_select_payment_mode));
        } else if (FieldValidator.textEquals(transactionNumberInput, "")) {
            valid = false;
            transactionNumberInput.requestFocus();

            // The error text follows the mode code: 2 cheque, 3 and 4 UTR, 5 IMPS, 6 UPI, 7
            // payment reference. Codes 8 to 11, and any other, get the generic transaction-number
            // message.
            String modeCode = FieldValidator.getText(paymentModeView);

            if (modeCode.equals(String.valueOf(2))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_cheque_number));
            } else if (modeCode.equals(String.valueOf(3)) || modeCode.equals(String.valueOf(4))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if (modeCode.equals(String.valueOf(5))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if (modeCode.equals(String.valueOf(6))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if (modeCode.equals(String.valueOf(7))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            }

        } else if (FieldValidator.textEquals(remarkInput, "")) {
            valid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minAmount) < 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            // Bank ids and the mode code are always sent encoded, while amount, reference and
            // remark go through putIfNotEmpty.
            HashMap<String, String> params = new HashMap<>();
            params.put("from_bank", AppUtils.encode(fromBankIdView.getText().toString().trim()));
            params.put("to_bank", AppUtils.encode(toBankIdView.getText().toString().trim()));
            FieldValidator.putIfNotEmpty(amountInput, params, "amount");
            params.put("payment_mode", AppUtils.encode(paymentModeView.getText().toString().trim()));
            FieldValidator.putIfNotEmpty(transactionNumberInput, params, "utr_number");

            String paymentDate = "";
            try {
                // Reformats the field's dd/MM/yyyy text to yyyy-MM-dd for the payment_date
                // parameter.
                paymentDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            params.put("payment_date", AppUtils.encode(paymentDate));
            FieldValidator.putIfNotEmpty(remarkInput, params, "remark");
            if(isDmt) {
                params.put("fund_request_type", AppUtils.encode("2"));
            }
            // Step 2 is set before sending so the reply is read as a submit result.
            currentStep = stepSubmit;
            new ApiRequest2(FundRequest.this, this, ApiEndpoints.SUBMIT_FUND_REQUEST, params, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies with isError set are ignored and no step advances, so a failed load halts the
        // chain at that point.
        if (!isError) {
            if (currentStep.compareTo(stepLoadFromBanks) == 0) {
                // Rebuilt from scratch on every reply, so a reload after adding a bank does not
                // duplicate entries. If parsing fails partway, the list keeps the banks read
                // before the failing element.
                fromBanks = new ArrayList<>();
                try {
                    JSONArray jsonArr = new JSONArray(response);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String id = jsonObj.getString("bank_id");
                        String name = jsonObj.getString("name");

                        BankItem bank = new BankItem(id, name);
                        fromBanks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> fromBankAdapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, fromBanks);
                fromBankInput.setAdapter(fromBankAdapter);
                // Suggestions appear only after three typed characters; a tap still shows all of
                // them through the click listener set in onCreate.
                fromBankInput.setThreshold(3);
                fromBankInput.setOnItemClickListener(new FromBankClickListener(FundRequest.this));

                // With no source bank on file, AddBank opens with request code 1, and
                // onActivityResult reloads this list when it returns RESULT_OK.
                if (fromBanks.size() == 0) {
                    Intent intent = new Intent(FundRequest.this, AddBank.class);
                    intent.putExtra("isFundRequest", true);
                    startActivityForResult(intent, 1);
                }
            } else if (currentStep.compareTo(stepLoadToBanks) == 0) {
                // Destination banks are read from the key "id", whereas source banks use
                // "bank_id".
                ArrayList<BankItem> toBanks = new ArrayList<>();

                try {
                    JSONArray jsonArr = new JSONArray(response);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String id = jsonObj.getString("id");
                        String name = jsonObj.getString("name");
                        toBanks.add(new BankItem(id, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> toBankAdapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, toBanks);
                toBankInput.setAdapter(toBankAdapter);
                toBankInput.setOnItemClickListener(new ToBankClickListener(FundRequest.this));

                // The destination list is in place, so the chain moves to step 7 and requests the
                // minimum-amount lock.
                currentStep = stepLoadFundLock;
                HashMap<String, String> params = new HashMap<>();
                new ApiRequest2(FundRequest.this, this, ApiEndpoints.FUND_REQUEST_LOCK, params, this, Boolean.TRUE).execute();
            } else if (currentStep.compareTo(stepLoadFundLock) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    BigDecimal lockAmt;
                    try {
                        // A missing or non-numeric value falls back to zero. stripTrailingZeros
                        // plus toPlainString turns "1000.00" into "1000", where stripTrailingZeros
                        // alone would print 1E+3.
                        lockAmt = new BigDecimal(object.getString("fund_request_lock"));
                    } catch (Exception e) {
                        lockAmt = BigDecimal.ZERO;
                    }
                    fundRequestLock = lockAmt.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The helper text is set and source banks are loaded even when the lock reply
                // failed to parse; in that case fundRequestLock keeps its earlier value.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, fundRequestLock));
                loadFromBanks();
            } else if (currentStep.compareTo(stepSubmit) == 0) {
                // Result codes are compared as strings, and only success finishes the activity.
                // Any unlisted reply shows nothing and leaves the form open for another try.
                if (response.equals(TransactionCodes.FUND_REQUEST_SENT.toString())) {
                    AppUtils.showMessage(FundRequest.this, MessageType.SUCCESS, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (response.equals(TransactionCodes.FUND_REQUEST_NOT_SENT.toString())) {
                    AppUtils.showMessage(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.unable_to_send_fund_request));
                } else if (response.equals(TransactionCodes.FUND_REQUEST_EXISTS.toString())) {
                    // The duplicate warning names the reference kind by the field's current hint,
                    // such as the cheque or UTR label set by the chosen mode.
                    String msg = String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLayout.getHint().toString().trim());
                    AppUtils.showMessage(FundRequest.this, MessageType.WARNING, msg);
                }
            }
        }
    }

    /**
     * Called at the end of the load chain and again after AddBank returns OK; it sets step 8 first
     * so the reply is parsed as source banks.
     */
    public final void loadFromBanks() {
        currentStep = stepLoadFromBanks;
        new ApiRequest2(FundRequest.this, this, ApiEndpoints.FROM_BANKS, new HashMap<String, String>(), this, Boolean.TRUE).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the AddBank launch; any other result leaves the source bank list
        // as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadFromBanks();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button behaves like Back, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
