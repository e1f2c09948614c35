package com.fennotro.profile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.google.android.material.textfield.TextInputEditText;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.CustomerDetails;
import app.core.TransferCallback;
import app.core.ViewUtils;
import app.core.VolleySingleton;
import app.profile.callbacks.ProfileNewDateListener;
import app.profile.callbacks.ProfileNewErrorListener;
import app.profile.callbacks.ProfileNewResponseHandler;
import app.profile.callbacks.ProfileUpdateRequest;
import app.util.FieldValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The second profile editor: the same form as Profile, sent by ProfileUpdateRequest with the
 * picked images as they are.
 */
public class ProfileNew extends AppCompatActivity implements TransferCallback {

    public TextInputEditText firstNameInput, lastNameInput, dateOfBirthInput, addressInput, villageInput, pincodeInput,
            talukaInput, districtInput, stateInput, aadhaarInput, panInput, businessNameInput, gstInput;
    public ImageView aadhaarImage, aadhaarBackImage, panImage, photoImage;
    public Button saveButton;

    /** True while a view shows the server's copy of the image, which is then not sent again. */
    public boolean aadhaarImageFromServer = false, aadhaarBackFromServer = false, panImageFromServer = false, photoFromServer = false;

    public boolean requestPending = false;
    public Integer requestType = 0;

    public static final int PICK_AADHAAR_FRONT = 1, PICK_AADHAAR_BACK = 2, PICK_PAN = 3, PICK_PHOTO = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.title_profile_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        dateOfBirthInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        villageInput = findViewById(R.id.txtVillage);
        pincodeInput = findViewById(R.id.txtPincode);
        talukaInput = findViewById(R.id.txtTaluka);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        aadhaarInput = findViewById(R.id.txtAadhaarNumber);
        panInput = findViewById(R.id.txtPANNumber);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstInput = findViewById(R.id.txtGSTNumber);
        aadhaarImage = findViewById(R.id.ivAadhaar);
        aadhaarBackImage = findViewById(R.id.ivAadhaarBack);
        panImage = findViewById(R.id.ivPAN);
        photoImage = findViewById(R.id.ivPhoto);
        saveButton = findViewById(R.id.btnSave);

        Intent intent = getIntent();
        if (intent.hasExtra("RequestType")) {
            requestPending = true;
            requestType = intent.getIntExtra("RequestType", 0);
        }

        CustomerDetails customer = AppUtils.customerDetails;
        firstNameInput.setText(customer.firstName);
        lastNameInput.setText(customer.lastName);
        dateOfBirthInput.setText(customer.dateOfBirth);
        addressInput.setText(customer.address);
        villageInput.setText(customer.village);
        pincodeInput.setText(customer.pincode);
        talukaInput.setText(customer.taluka);
        districtInput.setText(customer.district);
        stateInput.setText(customer.state);
        aadhaarInput.setText(customer.aadhaarNumber);
        panInput.setText(customer.panNumber);
        businessNameInput.setText(customer.businessName);
        gstInput.setText(customer.gstNumber);

        aadhaarImageFromServer = showServerImage(aadhaarImage, customer.aadhaarFile);
        aadhaarBackFromServer = showServerImage(aadhaarBackImage, customer.aadhaarBackFile);
        panImageFromServer = showServerImage(panImage, customer.panFile);
        photoFromServer = showServerImage(photoImage, customer.photoFile);

        dateOfBirthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                if (!FieldValidator.isEmpty(dateOfBirthInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(dateOfBirthInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FieldValidator.toDate(e);
                    }
                    calendar.setTime(date);
                }
                DatePickerDialog picker = new DatePickerDialog(ProfileNew.this, new ProfileNewDateListener(ProfileNew.this),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                FieldValidator.configureDatePicker(picker.getDatePicker(), picker);
            }
        });
        setImagePicker(aadhaarImage, PICK_AADHAAR_FRONT);
        setImagePicker(aadhaarBackImage, PICK_AADHAAR_BACK);
        setImagePicker(panImage, PICK_PAN);
        setImagePicker(photoImage, PICK_PHOTO);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProfileNewTask().execute();
            }
        });
        ViewUtils.applyClickEffect(saveButton, dateOfBirthInput, aadhaarImage, aadhaarBackImage, panImage, photoImage);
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
            aadhaarImage.setImageBitmap(bitmap);
            aadhaarImageFromServer = false;
        } else if (requestCode == PICK_AADHAAR_BACK) {
            aadhaarBackImage.setImageBitmap(bitmap);
            aadhaarBackFromServer = false;
        } else if (requestCode == PICK_PAN) {
            panImage.setImageBitmap(bitmap);
            panImageFromServer = false;
        } else if (requestCode == PICK_PHOTO) {
            photoImage.setImageBitmap(bitmap);
            photoFromServer = false;
        }
    }

    /** JPEG bytes of the image. */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * After a saved profile, the money-transfer request screen shows how the request ended.
     */
    @Override
    public void onTransferResult(Boolean status, String response) {
        Intent intent = new Intent(this, MoneyTransferRequest.class);
        intent.putExtra("Response", response);
        intent.putExtra("RequestType", requestType);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One save: holds the progress dialog that the upload's listeners close.
     */
    public class ProfileNewTask {
        public final ProfileNew profileNew = ProfileNew.this;
        public ProgressDialog progressDialog;

        public void execute() {
            progressDialog = ProgressDialog.show(profileNew, null, getResources().getString(R.string.please_wait), true, false);
            ProfileUpdateRequest request = new ProfileUpdateRequest(this, Request.Method.POST, ApiEndpoints.PROFILE_ENDPOINT,
                    new ProfileNewResponseHandler(this), new ProfileNewErrorListener(this));
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        }
    }
}
