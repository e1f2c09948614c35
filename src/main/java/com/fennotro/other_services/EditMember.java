/*
 * Loads a downline member into the inherited KYC form and saves the edits. With the Details extra,
 * onCreate requests MEMBER_DETAILS. That reply fills the form and then starts the PACKAGE_LIST
 * request, and requestState tells onResponse which of the two replies it is handling. The package
 * field opens a dialog built from whatever packageItems holds at the moment of the tap. save
 * copies the base form's upload flags into this class's fields and starts a RequestHost.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.fennotro.m2recharge.R;
import com.fennotro.profile.KycFormActivity;
import com.google.android.material.textfield.TextInputEditText;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.RequestDetails;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.listeners.EditMemberDateListener;
import app.listeners.EditMemberItemClickListener;
import app.listeners.MemberUpdateErrorListener;
import app.listeners.MemberUpdateRequest;
import app.listeners.MemberUpdateResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits a member of the signed-in one's downline (the Details extra): the form is filled from
 * MEMBER_DETAILS, the package is picked from PACKAGE_LIST, and Save sends the form with the newly
 * picked KYC images to EDIT_MEMBER. MemberUpdateRequest reads the form under its own names.
 */
public class EditMember extends KycFormActivity implements ResponseListener {

    public TextInputEditText birthDateField, selectPackageField;
    public TextView packageIdField;
    public ImageView aadharImageView, aadhaarBackImageView, panImageView, photoImageView;
    /**
     * Copied from the base form's upload flags at each save, so they reflect the images picked up
     * to that moment.
     */
    public boolean aadharFileUploaded, aadhaarBackFileUploaded, panFileUploaded, photoFileUploaded;

    /** The member's customer id. */
    public String downlineCustomer = "";
    /**
     * Replaced as a whole by each package reply. It is empty until that reply arrives, and stays
     * empty when no Details extra was given.
     */
    public ArrayList<PackageItem> packageItems = new ArrayList<>();

    /**
     * 0 before any request, then REQUEST_DETAILS, then REQUEST_PACKAGES; onResponse compares
     * against these to choose how to read the reply.
     */
    public Integer requestState = 0;
    public final Integer REQUEST_DETAILS = 1, REQUEST_PACKAGES = 2;

    /**
     * One package choice; toString returns the name because ArrayAdapter shows each item's
     * toString in simple_list_item_1.
     */
    public class PackageItem {
        public String packageId;
        public String packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return packageName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(R.layout.activity_edit_member, R.string.title_edit_member);
        // The base form's views are aliased under this class's own names; this works only after
        // setUpForm has created them.
        birthDateField = dobField;
        aadharImageView = aadhaarFrontView;
        aadhaarBackImageView = aadhaarBackView;
        panImageView = panView;
        photoImageView = photoView;
        selectPackageField = findViewById(R.id.txtSelectPackage);
        packageIdField = findViewById(R.id.tvPackageID);

        Intent intent = getIntent();
        // Without this extra no request is made: the form stays empty and downlineCustomer stays
        // blank.
        if (intent.hasExtra("Details")) {
            RequestDetails member = (RequestDetails) intent.getSerializableExtra("Details");
            downlineCustomer = member.customerId;
            // The subtitle reads as first name, last name and the display id in parentheses.
            getSupportActionBar().setSubtitle(member.firstName + " " + member.lastName + " (" + member.displayId + ")");

            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppUtils.encode(downlineCustomer));
            // Set before the request starts so that the reply is read as member details.
            requestState = REQUEST_DETAILS;
            new ApiRequest2(this, this, ApiEndpoints.MEMBER_DETAILS, params, this, true).execute();
        }

        selectPackageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
                builder.setTitle(R.string.select_package);
                ListView packageList = new ListView(EditMember.this);
                // A new adapter is built on every tap from the current packageItems, so a list
                // that loaded after the screen opened still shows.
                packageList.setAdapter(new ArrayAdapter<>(EditMember.this, android.R.layout.simple_list_item_1, packageItems));
                builder.setView(packageList);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The item listener receives this activity, the list and the dialog, and is
                // attached after the dialog is shown.
                packageList.setOnItemClickListener(new EditMemberItemClickListener(EditMember.this, packageList, dialog));
            }
        });
        ViewUtils.applyClickEffect(selectPackageField);
    }

    @Override
    public DatePickerDialog.OnDateSetListener dateListener() {
        return new EditMemberDateListener(this);
    }

    @Override
    public void save() {
        // Copied just before the request is built, so these fields hold this save's upload state
        // at that point.
        aadharFileUploaded = aadhaarFrontUploaded;
        aadhaarBackFileUploaded = aadhaarBackUploaded;
        panFileUploaded = panUploaded;
        photoFileUploaded = photoUploaded;
        new RequestHost().execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (requestState.compareTo(REQUEST_DETAILS) == 0) {
                try {
                    JSONObject member = new JSONObject(response);
                    // getString throws on a missing key, so the first absent field stops the
                    // filling there; later fields, the package and the server images stay unset.
                    firstNameField.setText(member.getString("first_name"));
                    lastNameField.setText(member.getString("last_name"));
                    try {
                        // The server date is yyyy-MM-dd and the form shows dd/MM/yyyy, so
                        // "1990-05-21" becomes "21/05/1990". A date that fails to parse leaves the
                        // birth date empty, and the rest still fills.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(member.getString("date_of_birth"));
                        dobField.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    addressField.setText(member.getString("address"));
                    villageField.setText(member.getString("village"));
                    pincodeField.setText(member.getString("pincode"));
                    talukaField.setText(member.getString("taluka"));
                    districtField.setText(member.getString("district"));
                    stateField.setText(member.getString("state"));
                    aadhaarNumberField.setText(member.getString("aadhaar_number"));
                    panNumberField.setText(member.getString("pan_number"));
                    businessNameField.setText(member.getString("business_name"));
                    gstNumberField.setText(member.getString("gst_number"));
                    packageIdField.setText(member.getString("package_id"));
                    selectPackageField.setText(member.getString("package_name"));
                    showServerImages(member.getString("aadhaar_file"), member.getString("aadhaar_back_file"),
                            member.getString("pan_file"), member.getString("photo_file"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Outside the try, so the package list is still requested even when the details
                // reply could not be fully read.
                requestState = REQUEST_PACKAGES;
                new ApiRequest2(this, this, ApiEndpoints.PACKAGE_LIST, new HashMap<String, String>(), this, false).execute();
            } else if (requestState.compareTo(REQUEST_PACKAGES) == 0) {
                // A fresh list, so a parse that fails partway keeps only the packages read before
                // the bad entry.
                packageItems = new ArrayList<>();
                try {
                    JSONArray packages = new JSONArray(response);
                    for (int i = 0; i < packages.length(); i++) {
                        JSONObject pkg = packages.getJSONObject(i);
                        packageItems.add(new PackageItem(pkg.getString("package_id"), pkg.getString("package_name")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the same bytes as the inherited bitmapToBytes.
     */
    public byte[] encodeImage(Bitmap bitmap) {
        return bitmapToBytes(bitmap);
    }

    /**
     * One save: holds the progress dialog that the update's listeners close.
     */
    public class RequestHost {
        /**
         * Gives the request and its listeners the activity whose form is being saved.
         */
        public final EditMember editMember = EditMember.this;
        public ProgressDialog progressDialog;

        public void execute() {
            progressDialog = send(new MemberUpdateRequest(this, Request.Method.POST, ApiEndpoints.EDIT_MEMBER,
                    new MemberUpdateResponseListener(this), new MemberUpdateErrorListener(this)));
        }
    }
}
