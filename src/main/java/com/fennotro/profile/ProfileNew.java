/*
 * Profile's onCreate builds and fills the form first; this class then changes the title and copies
 * each field and image view into a second set of references. save copies the four uploaded flags
 * into this class's own fields and starts a ProfileNewTask. That task builds the upload request,
 * response handler and error listener, and each of them gets the task and, through it, this
 * activity.
 */
package com.fennotro.profile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.Request;
import com.fennotro.m2recharge.R;
import com.google.android.material.textfield.TextInputEditText;

import app.core.ApiEndpoints;
import app.profile.callbacks.ProfileNewDateListener;
import app.profile.callbacks.ProfileNewErrorListener;
import app.profile.callbacks.ProfileNewResponseHandler;
import app.profile.callbacks.ProfileUpdateRequest;

/**
 * The second profile editor: Profile's form under the names ProfileUpdateRequest reads, sent with
 * the picked images as they are.
 */
public class ProfileNew extends Profile {

    public TextInputEditText firstNameInput, lastNameInput, dateOfBirthInput, addressInput, villageInput, pincodeInput,
            talukaInput, districtInput, stateInput, aadhaarInput, panInput, businessNameInput, gstInput;
    public ImageView aadhaarImage, aadhaarBackImage, panImage, photoImage;
    public boolean aadhaarImageFromServer, aadhaarBackFromServer, panImageFromServer, photoFromServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_profile_new);
        // These point to the same view objects as the parent's fields, so text typed into the form
        // can be read through either name.
        firstNameInput = firstNameField;
        lastNameInput = lastNameField;
        dateOfBirthInput = dobField;
        addressInput = addressField;
        villageInput = villageField;
        pincodeInput = pincodeField;
        talukaInput = talukaField;
        districtInput = districtField;
        stateInput = stateField;
        aadhaarInput = aadhaarNumberField;
        panInput = panNumberField;
        businessNameInput = businessNameField;
        gstInput = gstNumberField;
        aadhaarImage = aadhaarFrontView;
        aadhaarBackImage = aadhaarBackView;
        panImage = panView;
        photoImage = photoView;
    }

    @Override
    public DatePickerDialog.OnDateSetListener dateListener() {
        return new ProfileNewDateListener(this);
    }

    @Override
    public void save() {
        // Copied when Save is pressed, so the request sees the flags as they stand then, after any
        // gallery picks.
        aadhaarImageFromServer = aadhaarFrontUploaded;
        aadhaarBackFromServer = aadhaarBackUploaded;
        panImageFromServer = panUploaded;
        photoFromServer = photoUploaded;
        new ProfileNewTask().execute();
    }

    /**
     * One save: holds the progress dialog that the upload's listeners close.
     */
    public class ProfileNewTask {
        /**
         * Gives the request and listeners built from this task a way back to the activity.
         */
        public final ProfileNew profileNew = ProfileNew.this;
        public ProgressDialog progressDialog;

        public void execute() {
            // send shows the dialog and queues the request; keeping the dialog here lets the
            // handlers close it when the upload ends.
            progressDialog = send(new ProfileUpdateRequest(this, Request.Method.POST, ApiEndpoints.PROFILE_ENDPOINT,
                    new ProfileNewResponseHandler(this), new ProfileNewErrorListener(this)));
        }
    }
}
