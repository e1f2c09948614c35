/*
 * Runs the two-tab sign-up form (personal details, then address) and sends it to the server as a
 * registration request. Each form field is a view found in onCreate. Typing a 6-character pincode
 * starts a lookup whose answer fills taluka, district and state. onRegisterClick checks the fields
 * in a fixed order and, if all pass, posts the encoded values. Both requests report back to
 * onResponse, and requestState tells it which of the two answers it is reading.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.core.AppConstants;
import app.core.BirthDateListener;
import app.core.ApiEndpoints;
import app.core.ViewUtils;
import app.core.TransactionCodes;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.MessageType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AppCompatActivity implements ResponseListener {

    public EditText village, state, district, pincode, firstName, lastName, mobileNumber, emailId, gstNumber, address,
            taluka, businessName, birthDate;
    public AutoCompleteTextView accountType;
    public TabHost tabHost;
    public Button registerButton;
    public CheckBox termsCheckBox;
    /**
     * Holds the kind of the latest request: 0 before any request, then registerState or
     * pincodeState. It is set just before each request is sent, so onResponse parses the reply
     * according to the request most recently started.
     */
    public Integer requestState = 0;
    /**
     * Only the values 1 and 3 are used as request kinds, and onResponse compares against them with
     * compareTo.
     */
    public final Integer registerState = 1, pincodeState = 3;
    public TextView countryText;
    /**
     * Sent as refer_code with every registration; it stays empty unless the launching intent
     * carries all three prefill extras.
     */
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Back Button
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tab
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab 1
        TabHost.TabSpec personal = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personal.setContent(R.id.tab1);
        personal.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personal);

        // Tab 2
        TabHost.TabSpec addressTab = tabHost.newTabSpec(getResources().getString(R.string.address));
        addressTab.setContent(R.id.tab2);
        addressTab.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(addressTab);

        accountType = findViewById(R.id.txtAccount);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        emailId = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);

        // Linked Text
        String termsText = "Terms and Conditions";
        // Picks the phrase to make clickable from the app language code ("hi" or "mr"), and falls
        // back to the English phrase for any other code.
        if (AppUtils.getLanguage(Registration.this).equals("hi")) {
            termsText = "नियम और शर्तों";
        } else if (AppUtils.getLanguage(Registration.this).equals("mr")) {
            termsText = "अटी व शर्तींशी";
        }
        // Makes the chosen phrase in the checkbox label clickable; a tap opens WebViewActivity
        // with the "Title" and "Url" extras it reads for the terms page.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(termsText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Registration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});

        // Mobile & Email Auto Filled
        Intent intent = getIntent();
        // Prefill happens only when all three extras are present; one or two of them alone are
        // ignored and the fields stay editable.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
            // Mobile and email come from the caller, so they are disabled to keep the user from
            // sending different values.
            mobileNumber.setEnabled(false);
            emailId.setText(intent.getStringExtra("EmailID"));
            emailId.setEnabled(false);
            referCode = intent.getStringExtra("ReferCode");
        }

        // The order of this list does not matter to the request; onRegisterClick maps the selected
        // label back to a numeric type by comparing strings.
        List<String> types = new ArrayList<>();
        types.add(getResources().getString(R.string.customer));
        types.add(getResources().getString(R.string.retailer));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, types);
        accountType.setAdapter(typeAdapter);

        // Clicking the field opens the full list straight away instead of waiting for typed text
        // to filter it.
        accountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountType.showDropDown();
            }
        });
        village = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so each change that leaves exactly 6 characters sends a
                // new lookup; for example, typing the sixth digit of "411001" sends one, and
                // deleting back to 5 characters sends none.
                if (FieldValidator.getLength(pincode) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    FieldValidator.putText(pincode,params, "pincode");
                    // Must be set before the request so onResponse reads the reply as pincode
                    // details rather than a registration result.
                    requestState = pincodeState;
                    new ApiRequest2(Registration.this, Registration.this, ApiEndpoints.PINCODE_DETAILS, params,
                            Registration.this, true).execute();
                }
            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // An empty field leaves the picker on today's date; otherwise the picker opens on
                // the date already entered.
                if (!FieldValidator.textEquals(birthDate,"")) {
                    Date date = null;
                    try {
                        // The text must be in day/month/year form; for example, "05/03/1990" gives
                        // year 1990, month 2 (Calendar months start at 0) and day 5.
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FieldValidator.toDate(e);
                    }
                    cal.setTime(date);
                }
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);
                // The picked date is handled by BirthDateListener, which receives this activity.
                DatePickerDialog dialog = new DatePickerDialog(Registration.this, new BirthDateListener(Registration.this),
                        year, month, day);
                FieldValidator.configureDatePicker(dialog.getDatePicker(), dialog);
            }
        });

        // Link Button with EditText
        ViewUtils.applyClickEffect(registerButton, birthDate);

        // One shared AllCaps filter converts letters to upper case as they are typed into each
        // name and address field.
        InputFilter[] capsFilter = new InputFilter[] { new InputFilter.AllCaps() };
        businessName.setFilters(capsFilter);
        firstName.setFilters(capsFilter);
        lastName.setFilters(capsFilter);
        address.setFilters(capsFilter);
        village.setFilters(capsFilter);
        taluka.setFilters(capsFilter);
        district.setFilters(capsFilter);
        state.setFilters(capsFilter);
    }

    /**
     * Called when the register button is clicked. The checks run in order, and only the first
     * failing check is reported. That field gets an error mark or a message, and the view switches
     * to the tab that holds it.
     */
    public void onRegisterClick(View v) {
        Boolean isValid = true;
        // GST number is optional: it is checked only when not empty, and must then be 15
        // characters long and pass AppUtils.isValidGstNumber.
        if(!FieldValidator.getText(gstNumber).equals("")) {
            if (FieldValidator.getText(gstNumber).length() != 15 || !AppUtils.isValidGstNumber(FieldValidator.getText(gstNumber))) {
                isValid = false;
                gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstNumber.requestFocus();
                tabHost.setCurrentTab(0);
            }
        }

        // The remaining checks run only if the GST check passed, so one click reports only one
        // problem at a time.
        if (isValid) {
            // Account type is read straight from the text, and an empty choice gets a message
            // rather than a field error.
            if (accountType.getText().toString().trim().equals("")) {
                isValid = false;
                AppUtils.showMessage(Registration.this, MessageType.ERROR,
                        getResources().getString(R.string.please_select_account_type));
                tabHost.setCurrentTab(0);
            } else if (FieldValidator.textEquals(firstName,"")) {
                isValid = false;
                firstName.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstName.requestFocus();
            } else if (FieldValidator.textEquals(lastName,"")) {
                isValid = false;
                lastName.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastName.requestFocus();
            } else if (FieldValidator.textEquals(mobileNumber,"")) {
                isValid = false;
                mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                tabHost.setCurrentTab(0);
                mobileNumber.requestFocus();
            } else if (!FieldValidator.textEquals(mobileNumber,"") && FieldValidator.getLength(mobileNumber) != 10) {
                isValid = false;
                mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                tabHost.setCurrentTab(0);
                mobileNumber.requestFocus();
            } else if (FieldValidator.textEquals(emailId,"")) {
                isValid = false;
                emailId.setError(getResources().getString(R.string.please_enter_email_id));
                tabHost.setCurrentTab(0);
                emailId.requestFocus();
            } else if (!FieldValidator.textEquals(emailId,"") && !Patterns.EMAIL_ADDRESS.matcher(emailId.getText()
                    .toString().trim()).matches()) {
                isValid = false;
                emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
                tabHost.setCurrentTab(0);
                emailId.requestFocus();
            } else if (FieldValidator.textEquals(birthDate,"")) {
                isValid = false;
                AppUtils.showMessage(Registration.this, MessageType.ERROR,
                        getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(0);
            } else if (FieldValidator.textEquals(address,"")) {
                isValid = false;
                address.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                address.requestFocus();
            } else if (FieldValidator.textEquals(pincode,"")) {
                isValid = false;
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
            } else if (!FieldValidator.textEquals(pincode,"") && FieldValidator.getLength(pincode) != 6) {
                isValid = false;
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
            } else if (FieldValidator.textEquals(village,"")) {
                isValid = false;
                village.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                village.requestFocus();
            } else if (FieldValidator.textEquals(taluka,"")) {
                isValid = false;
                taluka.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                taluka.requestFocus();
            } else if (FieldValidator.textEquals(district,"")) {
                isValid = false;
                district.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                district.requestFocus();
            } else if (FieldValidator.textEquals(state,"")) {
                isValid = false;
                state.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                state.requestFocus();
            } else if (!termsCheckBox.isChecked()) {
                isValid = false;
                AppUtils.showMessage(Registration.this, MessageType.ERROR,
                        getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();

            String customerType = "";
            // Maps the selected label to the numeric type sent to the server: customer gives "6"
            // and retailer gives "5". Any other text leaves it empty.
            if (FieldValidator.getSelectedText(accountType).equals(getResources().getString(R.string.customer))) {
                customerType = String.valueOf(6);
            } else if (FieldValidator.getSelectedText(accountType).equals(getResources().getString(R.string.retailer))) {
                customerType = String.valueOf(5);
            }
            params.put("customer_type", AppUtils.encode(customerType));
            FieldValidator.putText(businessName,params, "business_name");
            FieldValidator.putText(gstNumber,params, "gst_number");
            FieldValidator.putText(firstName,params, "first_name");
            FieldValidator.putText(lastName,params, "last_name");

            String sqlFormattedDateStr = "";
            try {
                // Converts the displayed date to year-month-day, for example "05/03/1990" to
                // "1990-03-05". If parsing fails, an empty string is sent.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                sqlFormattedDateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("date_of_birth", AppUtils.encode(sqlFormattedDateStr));

            FieldValidator.putText(address,params, "address");
            FieldValidator.putText(village,params, "village");
            FieldValidator.putText(pincode,params, "pincode");
            FieldValidator.putText(taluka,params, "taluka");
            FieldValidator.putText(district,params, "district");
            FieldValidator.putText(state,params, "state");
            FieldValidator.putText(emailId,params, "email");
            FieldValidator.putText(mobileNumber,params, "mobile");
            params.put("refer_code", AppUtils.encode(referCode));

            // Marks the coming reply as a registration result before the request is started.
            requestState = registerState;
            new ApiRequest2(Registration.this, Registration.this, ApiEndpoints.REGISTRATION, params, Registration.this,
                    true).execute();
        }
    }

    /**
     * Replies flagged as errors get no handling here. The reply is read according to requestState.
     * A registration reply that matches neither transaction code gets no message.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(registerState) == 0) {
                if (response.equals(TransactionCodes.REGISTRATION_SUCCESSFUL.toString())) {
                    AppUtils.showMessage(Registration.this, MessageType.SUCCESS,
                            getResources().getString(R.string.registration_successful));
                    // Closes the form only after a successful registration; on failure the user
                    // stays on it to correct and resend.
                    finish();
                } else if (response.equals(TransactionCodes.REGISTRATION_FAILED.toString())) {
                    AppUtils.showMessage(Registration.this, MessageType.ERROR,
                            getResources().getString(R.string.registration_failed));
                }
            } else if (requestState.compareTo(pincodeState) == 0) {
                // Any reply other than the invalid-pincode code is parsed as JSON with "taluka",
                // "district" and "state" keys. A missing key throws JSONException, which is
                // printed, and any fields filled before it stay filled.
                if (response.equals(TransactionCodes.INVALID_PINCODE.toString())) {
                    AppUtils.showMessage(Registration.this, MessageType.WARNING,
                            getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back Button
        onBackPressed();
        // Goes back through onBackPressed, then returns the result of the parent's handling.
        return super.onSupportNavigateUp();
    }
}
