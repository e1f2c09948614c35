package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.fennotro.m2recharge.R;
import com.google.android.material.textfield.TextInputEditText;

import app.core.ApiEndpoints;
import app.core.ApiRequest2;
import app.core.AppUtils;
import app.core.RequestDetails;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.VolleySingleton;
import app.listeners.EditMemberDateListener;
import app.listeners.EditMemberItemClickListener;
import app.listeners.MemberUpdateErrorListener;
import app.listeners.MemberUpdateRequest;
import app.listeners.MemberUpdateResponseListener;
import app.util.FieldValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits a member of the signed-in one's downline (the Details extra): the form is filled from
 * MEMBER_DETAILS, the package is picked from PACKAGE_LIST, and Save sends the form with the newly
 * picked KYC images to EDIT_MEMBER.
 */
public class EditMember extends AppCompatActivity implements ResponseListener {

    public TextInputEditText firstNameField, lastNameField, birthDateField, addressField, villageField, pincodeField,
            talukaField, districtField, stateField, aadhaarNumberField, panNumberField, businessNameField, gstNumberField,
            selectPackageField;
    public TextView packageIdField;
    public ImageView aadharImageView, aadhaarBackImageView, panImageView, photoImageView;
    public Button saveButton;

    /** True while a view shows the server's copy of the image, which is then not sent again. */
    public boolean aadharFileUploaded = false, aadhaarBackFileUploaded = false, panFileUploaded = false, photoFileUploaded = false;

    /** The member's customer id. */
    public String downlineCustomer = "";
    public ArrayList<PackageItem> packageItems = new ArrayList<>();

    public Integer requestState = 0;
    public final Integer REQUEST_DETAILS = 1, REQUEST_PACKAGES = 2;
    public static final int PICK_AADHAAR_FRONT = 1, PICK_AADHAAR_BACK = 2, PICK_PAN = 3, PICK_PHOTO = 4;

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
        setContentView(R.layout.activity_edit_member);

        getSupportActionBar().setTitle(R.string.title_edit_member);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        villageField = findViewById(R.id.txtVillage);
        pincodeField = findViewById(R.id.txtPincode);
        talukaField = findViewById(R.id.txtTaluka);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        aadhaarNumberField = findViewById(R.id.txtAadhaarNumber);
        panNumberField = findViewById(R.id.txtPANNumber);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);
        selectPackageField = findViewById(R.id.txtSelectPackage);
        packageIdField = findViewById(R.id.tvPackageID);
        aadharImageView = findViewById(R.id.ivAadhaar);
        aadhaarBackImageView = findViewById(R.id.ivAadhaarBack);
        panImageView = findViewById(R.id.ivPAN);
        photoImageView = findViewById(R.id.ivPhoto);
        saveButton = findViewById(R.id.btnSave);

        Intent intent = getIntent();
        if (intent.hasExtra("Details")) {
            RequestDetails member = (RequestDetails) intent.getSerializableExtra("Details");
            downlineCustomer = member.customerId;
            getSupportActionBar().setSubtitle(member.firstName + " " + member.lastName + " (" + member.displayId + ")");

            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppUtils.encode(downlineCustomer));
            requestState = REQUEST_DETAILS;
            new ApiRequest2(this, this, ApiEndpoints.MEMBER_DETAILS, params, this, true).execute();
        }

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                if (!FieldValidator.isEmpty(birthDateField, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FieldValidator.toDate(e);
                    }
                    calendar.setTime(date);
                }
                DatePickerDialog picker = new DatePickerDialog(EditMember.this, new EditMemberDateListener(EditMember.this),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                FieldValidator.configureDatePicker(picker.getDatePicker(), picker);
            }
        });

        selectPackageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
                builder.setTitle(R.string.select_package);
                ListView packageList = new ListView(EditMember.this);
                packageList.setAdapter(new ArrayAdapter<>(EditMember.this, android.R.layout.simple_list_item_1, packageItems));
                builder.setView(packageList);
                AlertDialog dialog = builder.create();
                dialog.show();
                packageList.setOnItemClickListener(new EditMemberItemClickListener(EditMember.this, packageList, dialog));
            }
        });

        setImagePicker(aadharImageView, PICK_AADHAAR_FRONT);
        setImagePicker(aadhaarBackImageView, PICK_AADHAAR_BACK);
        setImagePicker(panImageView, PICK_PAN);
        setImagePicker(photoImageView, PICK_PHOTO);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestHost().execute();
            }
        });
        ViewUtils.applyClickEffect(saveButton, birthDateField, selectPackageField, aadharImageView, aadhaarBackImageView,
                panImageView, photoImageView);
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (requestState.compareTo(REQUEST_DETAILS) == 0) {
                try {
                    JSONObject member = new JSONObject(response);
                    firstNameField.setText(member.getString("first_name"));
                    lastNameField.setText(member.getString("last_name"));
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(member.getString("date_of_birth"));
                        birthDateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));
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
                    aadharFileUploaded = showServerImage(aadharImageView, member.getString("aadhaar_file"));
                    aadhaarBackFileUploaded = showServerImage(aadhaarBackImageView, member.getString("aadhaar_back_file"));
                    panFileUploaded = showServerImage(panImageView, member.getString("pan_file"));
                    photoFileUploaded = showServerImage(photoImageView, member.getString("photo_file"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                requestState = REQUEST_PACKAGES;
                new ApiRequest2(this, this, ApiEndpoints.PACKAGE_LIST, new HashMap<String, String>(), this, false).execute();
            } else if (requestState.compareTo(REQUEST_PACKAGES) == 0) {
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
     * Shows the server's copy of a document, if there is one, and says whether there was.
     */
    public boolean showServerImage(ImageView view, String path) {
        if (path == null || path.trim().equals("")) {
            return false;
        }
        AppUtils.loadImage(this, view, FieldValidator.buildUrl(path).toString());
        return true;
    }

    public void setImagePicker(ImageView view, final int requestCode) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (requestCode == PICK_AADHAAR_FRONT) {
            aadharImageView.setImageBitmap(bitmap);
            aadharFileUploaded = false;
        } else if (requestCode == PICK_AADHAAR_BACK) {
            aadhaarBackImageView.setImageBitmap(bitmap);
            aadhaarBackFileUploaded = false;
        } else if (requestCode == PICK_PAN) {
            panImageView.setImageBitmap(bitmap);
            panFileUploaded = false;
        } else if (requestCode == PICK_PHOTO) {
            photoImageView.setImageBitmap(bitmap);
            photoFileUploaded = false;
        }
    }

    /** JPEG bytes of the image. */
    public byte[] encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One save: holds the progress dialog that the update's listeners close.
     */
    public class RequestHost {
        public final EditMember editMember = EditMember.this;
        public ProgressDialog progressDialog;

        public void execute() {
            progressDialog = ProgressDialog.show(editMember, null, getResources().getString(R.string.please_wait), true, false);
            MemberUpdateRequest request = new MemberUpdateRequest(this, Request.Method.POST, ApiEndpoints.EDIT_MEMBER,
                    new MemberUpdateResponseListener(this), new MemberUpdateErrorListener(this));
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        }
    }
}
