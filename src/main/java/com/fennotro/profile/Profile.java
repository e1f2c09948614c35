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
import app.profile.callbacks.ProfileDateListener;
import app.profile.callbacks.ProfileErrorListener;
import app.profile.callbacks.ProfileResponseHandler;
import app.profile.callbacks.ProfileUploadRequest;
import app.util.FieldValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits the signed-in customer's profile and KYC images. The form starts from
 * AppUtils.customerDetails; Save sends it with the newly picked images to PROFILE_ENDPOINT. Opened
 * with a RequestType extra, a saved profile goes on to request those money-transfer services.
 */
public class Profile extends AppCompatActivity implements TransferCallback {

    public TextInputEditText firstNameField, lastNameField, dobField, addressField, villageField, pincodeField,
            talukaField, districtField, stateField, aadhaarNumberField, panNumberField, businessNameField, gstNumberField;
    public ImageView aadhaarFrontView, aadhaarBackView, panView, photoView;
    public Button saveButton;

    /**
     * True while a view shows the image the server already has, so it is not sent again; picking
     * a new image clears it.
     */
    public boolean aadhaarFrontUploaded = false, aadhaarBackUploaded = false, panUploaded = false, photoUploaded = false;

    /** The largest image (pixels) and file (KB) sent for each kind of document. */
    public final Integer aadhaarWidth = 1024, aadhaarHeight = 768, aadhaarSize = 200;
    public final Integer panWidth = 1024, panHeight = 768, panSize = 200;
    public final Integer photoWidth = 600, photoHeight = 600, photoSize = 100;

    public boolean requestPending = false;
    public Integer requestType = 0;

    public static final int PICK_AADHAAR_FRONT = 1, PICK_AADHAAR_BACK = 2, PICK_PAN = 3, PICK_PHOTO = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.title_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        dobField = findViewById(R.id.txtBirthDate);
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
        aadhaarFrontView = findViewById(R.id.ivAadhaar);
        aadhaarBackView = findViewById(R.id.ivAadhaarBack);
        panView = findViewById(R.id.ivPAN);
        photoView = findViewById(R.id.ivPhoto);
        saveButton = findViewById(R.id.btnSave);

        Intent intent = getIntent();
        if (intent.hasExtra("RequestType")) {
            requestPending = true;
            requestType = intent.getIntExtra("RequestType", 0);
        }

        CustomerDetails customer = AppUtils.customerDetails;
        firstNameField.setText(customer.firstName);
        lastNameField.setText(customer.lastName);
        dobField.setText(customer.dateOfBirth);
        addressField.setText(customer.address);
        villageField.setText(customer.village);
        pincodeField.setText(customer.pincode);
        talukaField.setText(customer.taluka);
        districtField.setText(customer.district);
        stateField.setText(customer.state);
        aadhaarNumberField.setText(customer.aadhaarNumber);
        panNumberField.setText(customer.panNumber);
        businessNameField.setText(customer.businessName);
        gstNumberField.setText(customer.gstNumber);

        aadhaarFrontUploaded = showServerImage(aadhaarFrontView, customer.aadhaarFile);
        aadhaarBackUploaded = showServerImage(aadhaarBackView, customer.aadhaarBackFile);
        panUploaded = showServerImage(panView, customer.panFile);
        photoUploaded = showServerImage(photoView, customer.photoFile);

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                if (!FieldValidator.isEmpty(dobField, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(dobField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FieldValidator.toDate(e);
                    }
                    calendar.setTime(date);
                }
                DatePickerDialog picker = new DatePickerDialog(Profile.this, new ProfileDateListener(Profile.this),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                FieldValidator.configureDatePicker(picker.getDatePicker(), picker);
            }
        });
        setImagePicker(aadhaarFrontView, PICK_AADHAAR_FRONT);
        setImagePicker(aadhaarBackView, PICK_AADHAAR_BACK);
        setImagePicker(panView, PICK_PAN);
        setImagePicker(photoView, PICK_PHOTO);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProfileTask().execute();
            }
        });
        ViewUtils.applyClickEffect(saveButton, dobField, aadhaarFrontView, aadhaarBackView, panView, photoView);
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
            aadhaarFrontView.setImageBitmap(bitmap);
            aadhaarFrontUploaded = false;
        } else if (requestCode == PICK_AADHAAR_BACK) {
            aadhaarBackView.setImageBitmap(bitmap);
            aadhaarBackUploaded = false;
        } else if (requestCode == PICK_PAN) {
            panView.setImageBitmap(bitmap);
            panUploaded = false;
        } else if (requestCode == PICK_PHOTO) {
            photoView.setImageBitmap(bitmap);
            photoUploaded = false;
        }
    }

    /**
     * JPEG bytes of the image, scaled down to the document's largest width and height and
     * compressed further until the file fits its size (or quality reaches 10).
     */
    public byte[] compressBitmap(Bitmap image, String type) {
        int maxWidth = photoWidth, maxHeight = photoHeight, maxSize = photoSize;
        if (type.equals("AADHAAR")) {
            maxWidth = aadhaarWidth;
            maxHeight = aadhaarHeight;
            maxSize = aadhaarSize;
        } else if (type.equals("PAN")) {
            maxWidth = panWidth;
            maxHeight = panHeight;
            maxSize = panSize;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight()));
        if (scale < 1f) {
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() > maxSize * 1024 && quality > 10) {
            quality -= 10;
            stream.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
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
    public class ProfileTask {
        public final Profile profile = Profile.this;
        public ProgressDialog progressDialog;

        public void execute() {
            progressDialog = ProgressDialog.show(profile, null, getResources().getString(R.string.please_wait), true, false);
            ProfileUploadRequest request = new ProfileUploadRequest(this, Request.Method.POST, ApiEndpoints.PROFILE_ENDPOINT,
                    new ProfileResponseHandler(this), new ProfileErrorListener(this));
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        }
    }
}
