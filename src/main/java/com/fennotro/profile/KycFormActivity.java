/*
 * Subclasses call setUpForm with their layout and title and supply dateListener and save;
 * setUpForm binds every field and wires the birth-date picker, the four image pickers and the Save
 * button. showServerImages marks which images came from the server, and onActivityResult replaces
 * a view's image with a gallery pick and clears that mark, so save can tell old images from new
 * ones. send is the shared upload step: it raises a dialog that cannot be cancelled, queues the
 * request with a 60-second timeout and no retries, and hands the dialog back for the listeners to
 * close.
 */
package com.fennotro.profile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.fennotro.m2recharge.R;
import com.google.android.material.textfield.TextInputEditText;

import app.core.AppUtils;
import app.core.ViewUtils;
import app.core.VolleySingleton;
import app.util.FieldValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The profile form with its four KYC images, shared by Profile, ProfileNew and EditMember: the
 * birth date from a date picker, each document image picked from the gallery, and Save sending
 * the form's multipart request behind a progress dialog.
 */
public abstract class KycFormActivity extends AppCompatActivity {

    public TextInputEditText firstNameField, lastNameField, dobField, addressField, villageField, pincodeField,
            talukaField, districtField, stateField, aadhaarNumberField, panNumberField, businessNameField, gstNumberField;
    public ImageView aadhaarFrontView, aadhaarBackView, panView, photoView;
    public Button saveButton;

    /**
     * True while a view shows the image the server already has, so it is not sent again; picking
     * a new image clears it.
     */
    public boolean aadhaarFrontUploaded = false, aadhaarBackUploaded = false, panUploaded = false, photoUploaded = false;

    /**
     * Request codes for the gallery picks; onActivityResult maps each one back to its view and
     * flag and ignores any other code.
     */
    public static final int PICK_AADHAAR_FRONT = 1, PICK_AADHAAR_BACK = 2, PICK_PAN = 3, PICK_PHOTO = 4;

    /** The listener that writes the picked birth date into the form. */
    public abstract DatePickerDialog.OnDateSetListener dateListener();

    /** Sends the form. */
    public abstract void save();

    /**
     * Call this from the subclass's onCreate before any field is used, since every field below
     * stays null until then.
     */
    public void setUpForm(int layout, int title) {
        setContentView(layout);

        getSupportActionBar().setTitle(title);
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

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // An empty field opens the picker on today; otherwise it opens on the typed date
                // read as dd/MM/yyyy, so 05/11/1990 opens on 5 November 1990.
                if (!FieldValidator.textEquals(dobField, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(dobField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FieldValidator.toDate(e);
                    }
                    calendar.setTime(date);
                }
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
                // adjustment is needed.
                DatePickerDialog picker = new DatePickerDialog(KycFormActivity.this, dateListener(),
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
                save();
            }
        });
        ViewUtils.applyClickEffect(saveButton, dobField, aadhaarFrontView, aadhaarBackView, panView, photoView);
    }

    /** Shows the server's copy of each document that has one. */
    public void showServerImages(String aadhaarFile, String aadhaarBackFile, String panFile, String photoFile) {
        // Each flag records whether the server already has that document; a missing or empty path
        // leaves it false.
        aadhaarFrontUploaded = showServerImage(aadhaarFrontView, aadhaarFile);
        aadhaarBackUploaded = showServerImage(aadhaarBackView, aadhaarBackFile);
        panUploaded = showServerImage(panView, panFile);
        photoUploaded = showServerImage(photoView, photoFile);
    }

    public boolean showServerImage(ImageView view, String path) {
        // A blank path counts as no image: "  " returns false and leaves the view untouched.
        if (path == null || path.trim().equals("")) {
            return false;
        }
        // The stored path goes through FieldValidator.buildUrl before it is loaded.
        AppUtils.loadImage(this, view, FieldValidator.buildUrl(path).toString());
        return true;
    }

    public void setImagePicker(ImageView view, final int requestCode) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any image type is accepted; the request code tells onActivityResult which
                // document was picked.
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves the view and its flag as they were.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // Decodes at full size; data that is not a readable image gives null, which is handled
            // below.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // A URI that cannot be read is logged and dropped, and the form stays unchanged.
            e.printStackTrace();
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (requestCode == PICK_AADHAAR_FRONT) {
            aadhaarFrontView.setImageBitmap(bitmap);
            // The view now shows a local image, so save has to send it.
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

    /** JPEG bytes of the image as it is. */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 with no resizing, unlike Profile.compressBitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /** Shows the progress dialog and queues the upload, whose listeners close the dialog. */
    public ProgressDialog send(Request<?> request) {
        ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.please_wait), true, false);
        // A 60-second timeout with zero retries, so a slow upload is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        return progressDialog;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and leaves without saving.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
