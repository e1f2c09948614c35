/*
 * Collects a new member's personal and address details across two tabs and submits them to the
 * registration endpoint, with the customer id held in AppUtils as the upline. On start it asks the
 * server for the package list. Each six-character pincode entry triggers a lookup that fills
 * taluka, district and state. All three requests go through ApiRequest2 with this activity as
 * listener, and onResponse decides how to read each reply from the shared requestState field,
 * which holds whichever request was started last. onRegisterClick validates the form field by
 * field, stopping at the first problem, and only then builds and sends the registration
 * parameters.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.m2recharge.R;

import app.util.FieldValidator;
import app.listeners.MemberRegistrationDateListener;
import app.listeners.MemberRegistrationItemClickListener;
import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.ResponseListener;
import app.core.TransactionCodes;
import app.core.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistration extends AppCompatActivity implements ResponseListener {

    public TabHost tabHost;
    public TextInputEditText firstNameField, lastNameField, mobileNumberField, emailIdField, pincodeField;
    public Button registerButton;
    public TextView packageIdView, countryView;
    public TextInputEditText selectPackageField, businessNameField, gstNumberField, addressField,
            cityField, talukaField, districtField, stateField, birthDateField;
    /**
     * Tag of the most recent request. onResponse reads it to decide whether a reply is a
     * registration result, pincode details or the package list. Each send overwrites it, so a
     * reply is interpreted as belonging to the last request started.
     */
    public Integer requestState = 0;
    /**
     * Values stored in requestState. They are compared with compareTo for equality only, so just
     * their distinct numeric values matter, not their order.
     */
    public final Integer REQUEST_REGISTER = 1, REQUEST_PINCODE = 3, REQUEST_PACKAGES = 2;
    public AutoCompleteTextView accountTypeField;
    /**
     * Filled from the package-list reply. The package dialog builds its adapter from this field on
     * every click, so replacing the list in onResponse is picked up the next time the dialog
     * opens. It is empty until that reply arrives, and the dialog then shows no rows.
     */
    public ArrayList<PackageItem> packageItems = new ArrayList<>();

    /**
     * One selectable package from the server's list, pairing the id with the display name.
     */
    public class PackageItem {
        public String packageId;
        public String packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        /**
         * ArrayAdapter renders items through toString, so the package dialog shows names rather
         * than ids.
         */
        @Override
        public String toString() {
            return packageName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_registration);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tabSpec);

        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        emailIdField = findViewById(R.id.txtEmailID);
        pincodeField = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        selectPackageField = findViewById(R.id.txtSelectPackage);
        accountTypeField = findViewById(R.id.txtAccountType);
        packageIdView = findViewById(R.id.tvPackageID);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);
        birthDateField = findViewById(R.id.txtBirthDate);

        // Account types offered in the dropdown. The same resource strings are matched again in
        // onRegisterClick to pick the numeric type id, so both places must use the same labels.
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.customer));
        items.add(getResources().getString(R.string.retailer));
        // The distributor option is added only when the customer display id in AppUtils starts
        // with "MD"; otherwise the list has just customer and retailer.
        if (AppUtils.customerDetails.customerDisplayId.startsWith("MD"))
            items.add(getResources().getString(R.string.distributor));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MemberRegistration.this, R.layout.list_item, R.id.txt, items);
        accountTypeField.setAdapter(adapter);
        // Opens the suggestion list on a plain tap, so the field acts as a dropdown instead of
        // waiting for typed text.
        accountTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeField.showDropDown();
            }
        });

        Intent intent = getIntent();
        // When the caller supplies both a mobile number and an email id, the two fields are
        // prefilled and locked. If either extra is missing, both fields stay editable and empty.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("EmailID")) {
            mobileNumberField.setText(intent.getStringExtra("MobileNumber"));
            mobileNumberField.setEnabled(false);
            emailIdField.setText(intent.getStringExtra("EmailID"));
            emailIdField.setEnabled(false);
        }

        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        talukaField = findViewById(R.id.txtTaluka);
        addressField = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lookup fires each time the pincode text reaches six characters, for example
                // after typing the sixth digit or pasting a full code. An edit that leaves six
                // characters fires another lookup. Shorter or longer text sends nothing, so the
                // address fields keep whatever they last held.
                if (FieldValidator.getLength(pincodeField) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    FieldValidator.putText(pincodeField, params, "pincode");
                    // Set before sending so that onResponse parses the reply as pincode details.
                    requestState = REQUEST_PINCODE;
                    new ApiRequest2(MemberRegistration.this, MemberRegistration.this, ApiEndpoints.PINCODE_DETAILS, params, MemberRegistration.this, Boolean.TRUE).execute();
                }
            }
        });

        // The package list is requested once per activity creation.
        requestState = REQUEST_PACKAGES;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest2(MemberRegistration.this, MemberRegistration.this, ApiEndpoints.PACKAGE_LIST, params, MemberRegistration.this, Boolean.TRUE).execute();

        selectPackageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistration.this);
                builder.setTitle(R.string.select_package);
                ListView packageList = new ListView(MemberRegistration.this);
                // A fresh adapter over the current packageItems is built on each click, so the
                // dialog reflects the latest package reply.
                ArrayAdapter<PackageItem> arrayAdapter = new ArrayAdapter<>(MemberRegistration.this, android.R.layout.simple_list_item_1, packageItems);
                packageList.setAdapter(arrayAdapter);
                builder.setView(packageList);
                final AlertDialog dialog = builder.create();
                // A failure while showing the dialog is only printed, and the form stays as it
                // was.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                packageList.setOnItemClickListener(new MemberRegistrationItemClickListener(MemberRegistration.this, packageList, dialog));
            }
        });

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int chosenYear, chosenMonth, chosenDay;
                Date birthDate;

                // When the field is empty, the picker opens on today's date. Otherwise the
                // dd/MM/yyyy text is parsed so the picker opens on the stored date; for example,
                // "05/08/1992" opens on 5 August 1992.
                Calendar calendar = Calendar.getInstance();
                if (!FieldValidator.textEquals(birthDateField, "")) {
                    try {
                        birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        // If the stored text does not parse, the date comes from
                        // FieldValidator.toDate, which is given the exception.
                        birthDate = FieldValidator.toDate(e);
                    }
                    calendar.setTime(birthDate);
                }

                chosenYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so
                // the value is passed through unchanged; August is 7.
                chosenMonth = calendar.get(Calendar.MONTH);
                chosenDay = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(MemberRegistration.this, new MemberRegistrationDateListener(MemberRegistration.this), chosenYear, chosenMonth, chosenDay);
                // The dialog is not shown here directly. It is handed, together with its
                // DatePicker, to FieldValidator.configureDatePicker.
                FieldValidator.configureDatePicker(dialog.getDatePicker(), dialog);
            }
        });

        ViewUtils.applyClickEffect(registerButton, selectPackageField, birthDateField);

        // setFilters replaces any filters already set on these fields, so all-caps becomes their
        // only filter. Letters are stored upper-cased, and that upper-cased text is what gets
        // sent.
        businessNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
        firstNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
        lastNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });

        addressField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
        cityField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
        talukaField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
        districtField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
        stateField.setFilters(new InputFilter[] { new InputFilter.AllCaps(){} });
    }

    /**
     * Bound to the register button. It runs a single if-else chain in which only the first failing
     * rule is reported, switching to the tab that holds the field (0 personal, 1 address) so the
     * user can see it. The parameters are assembled and the request sent only when every rule
     * passes.
     */
    public void onRegisterClick(View view) {

        String accountType, gstNumber, birthDate = "";

        gstNumber = gstNumberField.getText().toString().trim();
        accountType = accountTypeField.getText().toString().trim();

        Boolean allFieldsValid;

        // Account type is read as typed text, so any non-empty text passes this check, even text
        // that matches none of the dropdown labels.
        if (accountType.equals("")) {
            allFieldsValid = Boolean.FALSE;
            AppUtils.showMessage(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(0);
        } else if (FieldValidator.textEquals(firstNameField, "")) {
            allFieldsValid = Boolean.FALSE;
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstNameField.requestFocus();
        } else if (FieldValidator.textEquals(lastNameField, "")) {
            allFieldsValid = Boolean.FALSE;
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastNameField.requestFocus();
        } else if (FieldValidator.textEquals(mobileNumberField, "")) {
            allFieldsValid = Boolean.FALSE;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
            tabHost.setCurrentTab(0);
            mobileNumberField.requestFocus();
        } else if (!FieldValidator.textEquals(mobileNumberField, "") && !(FieldValidator.getLength(mobileNumberField) == 10)) {
            allFieldsValid = Boolean.FALSE;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            tabHost.setCurrentTab(0);
            mobileNumberField.requestFocus();
        } else if (FieldValidator.textEquals(emailIdField, "")) {
            allFieldsValid = Boolean.FALSE;
            emailIdField.setError(getResources().getString(R.string.please_enter_email_id));
            tabHost.setCurrentTab(0);
            emailIdField.requestFocus();
        } else if (!FieldValidator.textEquals(emailIdField, "") && !Patterns.EMAIL_ADDRESS.matcher(emailIdField.getText().toString().trim()).matches()) {
            allFieldsValid = Boolean.FALSE;
            emailIdField.setError(getResources().getString(R.string.please_enter_valid_email_id));
            tabHost.setCurrentTab(0);
            emailIdField.requestFocus();
        } else if (FieldValidator.textEquals(packageIdView, "0")) {
            allFieldsValid = Boolean.FALSE;
            AppUtils.showMessage(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_select_package));
            tabHost.setCurrentTab(0);
        } else if (!gstNumber.equals("") && (gstNumber.length() != 15 || !AppUtils.isValidGstNumber(gstNumber))) {
            allFieldsValid = Boolean.FALSE;
            gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberField.requestFocus();
            tabHost.setCurrentTab(0);
        } else if (FieldValidator.textEquals(birthDateField, "")) {
            allFieldsValid = Boolean.FALSE;
            AppUtils.showMessage(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (FieldValidator.textEquals(addressField, "")) {
            allFieldsValid = Boolean.FALSE;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            addressField.requestFocus();
        } else if (FieldValidator.textEquals(pincodeField, "")) {
            allFieldsValid = Boolean.FALSE;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincodeField.requestFocus();
        } else if (!FieldValidator.textEquals(pincodeField, "") && !(FieldValidator.getLength(pincodeField) == 6)) {
            allFieldsValid = Boolean.FALSE;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincodeField.requestFocus();
        } else if (FieldValidator.textEquals(cityField, "")) {
            allFieldsValid = Boolean.FALSE;
            cityField.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            cityField.requestFocus();
        } else if (FieldValidator.textEquals(talukaField, "")) {
            allFieldsValid = Boolean.FALSE;
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            talukaField.requestFocus();
        } else if (FieldValidator.textEquals(districtField, "")) {
            allFieldsValid = Boolean.FALSE;
            districtField.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            districtField.requestFocus();
        } else if (FieldValidator.textEquals(stateField, "")) {
            allFieldsValid = Boolean.FALSE;
            stateField.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            stateField.requestFocus();
        } else {
            allFieldsValid = Boolean.TRUE;
        }

        if (allFieldsValid) {
            HashMap<String, String> params = new HashMap<>();
            String typeId = "";
            // Maps the chosen label to the numeric type sent to the server: customer 6, retailer
            // 5, distributor 4. Text matching none of the labels leaves typeId empty, and that
            // empty string is still sent.
            String accountTypeStr = FieldValidator.getText(accountTypeField);
            if (accountTypeStr.equals(getResources().getString(R.string.customer)))
                typeId = String.valueOf(6);
            else if (accountTypeStr.equals(getResources().getString(R.string.retailer)))
                typeId = String.valueOf(5);
            else if (accountTypeStr.equals(getResources().getString(R.string.distributor)))
                typeId = String.valueOf(4);
            params.put("customer_type", AppUtils.encode(typeId));

            FieldValidator.putText(businessNameField, params, "business_name");
            FieldValidator.putText(gstNumberField, params, "gst_number");
            FieldValidator.putText(firstNameField, params, "first_name");
            FieldValidator.putText(lastNameField, params, "last_name");

            // Converts the field's dd/MM/yyyy text to yyyy-MM-dd for the server; for example,
            // "25/12/1990" becomes "1990-12-25". If parsing fails, the exception is only printed
            // and birthDate keeps its initial empty value, which is then sent.
            try {
                Date birthDateObj = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(birthDateObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("date_of_birth", AppUtils.encode(birthDate));

            FieldValidator.putText(addressField, params, "address");
            FieldValidator.putText(cityField, params, "village");
            FieldValidator.putText(pincodeField, params, "pincode");
            FieldValidator.putText(talukaField, params, "taluka");
            FieldValidator.putText(districtField, params, "district");
            FieldValidator.putText(stateField, params, "state");
            FieldValidator.putText(emailIdField, params, "email");
            FieldValidator.putText(mobileNumberField, params, "mobile");

            // The upline is the customer id held in AppUtils, so the new member is registered
            // beneath that customer.
            params.put("upline_id", AppUtils.encode(AppUtils.customerId));
            params.put("package_id", AppUtils.encode(packageIdView.getText().toString().trim()));

            // Set just before sending so that the reply is read as a registration result.
            requestState = REQUEST_REGISTER;
            new ApiRequest2(MemberRegistration.this, MemberRegistration.this, ApiEndpoints.REGISTER_MEMBER, params, MemberRegistration.this, Boolean.TRUE).execute();
        }
    }

    /**
     * Replies flagged as errors are ignored entirely. Otherwise requestState picks the branch, so
     * the same response text is read differently depending on which request was sent last.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if(!error) {
            // Only the two registration codes are handled. Success shows a message and closes the
            // activity, failure shows a warning and keeps the form, and any other reply shows
            // nothing.
            if(requestState.compareTo(REQUEST_REGISTER) == 0) {
                if(response.equals(TransactionCodes.REGISTERED.toString())) {
                    AppUtils.showMessage(MemberRegistration.this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if(response.equals(TransactionCodes.REGISTRATION_FAILED.toString())) {
                    AppUtils.showMessage(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.registration_failed));
                }
            } else if(requestState.compareTo(REQUEST_PINCODE) == 0) {
                // Any reply other than the invalid-pincode code is parsed as a JSON object with
                // taluka, district and state strings. If a key is missing, getString throws and
                // the error is printed, while fields set before that point keep their new values.
                if(!response.equals(TransactionCodes.INVALID_PINCODE.toString())) {
                    try {
                        JSONObject pinCodeDetails = new JSONObject(response);
                        talukaField.setText(pinCodeDetails.getString("taluka"));
                        districtField.setText(pinCodeDetails.getString("district"));
                        stateField.setText(pinCodeDetails.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else AppUtils.showMessage(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.invalid_pincode));
            } else if(requestState.compareTo(REQUEST_PACKAGES) == 0) {
                // A new list replaces the old one before parsing. Each element must carry
                // package_id and package_name. If parsing fails part-way, the list keeps only the
                // packages read before the error, and an error message is shown.
                packageItems = new ArrayList<>();
                try {
                    JSONArray packageList = new JSONArray(response);
                    for (int i = 0; i < packageList.length(); i++) {
                        JSONObject pkg = packageList.getJSONObject(i);
                        String packageId = pkg.getString("package_id");
                        String packageName = pkg.getString("package_name");
                        packageItems.add(new PackageItem(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * The toolbar up arrow behaves like the back button, and the result of the superclass call is
     * returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
