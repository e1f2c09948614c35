package com.fennotro.profile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.volley.Request;
import com.fennotro.m2recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.CustomerCallback;
import app.core.CustomerDetails;
import app.core.TransferCallback;
import app.profile.callbacks.ProfileDateListener;
import app.profile.callbacks.ProfileErrorListener;
import app.profile.callbacks.ProfileResponseHandler;
import app.profile.callbacks.ProfileUploadRequest;

import java.io.ByteArrayOutputStream;

/**
 * Edits the signed-in customer's profile and KYC images. The form starts from
 * AppUtils.customerDetails; Save sends it with the newly picked images to PROFILE_ENDPOINT. Opened
 * with a RequestType extra, a saved profile goes on to request those money-transfer services.
 */
public class Profile extends KycFormActivity implements TransferCallback, CustomerCallback {

    /** The largest image (pixels) and file (KB) sent for each kind of document. */
    public final Integer aadhaarWidth = 1024, aadhaarHeight = 768, aadhaarSize = 200;
    public final Integer panWidth = 1024, panHeight = 768, panSize = 200;
    public final Integer photoWidth = 600, photoHeight = 600, photoSize = 100;

    public boolean requestPending = false;
    public Integer requestType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(R.layout.activity_profile, R.string.title_profile);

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
        showServerImages(customer.aadhaarFile, customer.aadhaarBackFile, customer.panFile, customer.photoFile);
    }

    @Override
    public DatePickerDialog.OnDateSetListener dateListener() {
        return new ProfileDateListener(this);
    }

    @Override
    public void save() {
        new ProfileTask().execute();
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

    /** A saved profile's fresh details are in AppUtils.customerDetails; nothing more to show here. */
    @Override
    public void onCustomerFetched(Boolean status) {
    }

    /**
     * One save: holds the progress dialog that the upload's listeners close.
     */
    public class ProfileTask {
        public final Profile profile = Profile.this;
        public ProgressDialog progressDialog;

        public void execute() {
            progressDialog = send(new ProfileUploadRequest(this, Request.Method.POST, ApiEndpoints.PROFILE_ENDPOINT,
                    new ProfileResponseHandler(this), new ProfileErrorListener(this)));
        }
    }
}
