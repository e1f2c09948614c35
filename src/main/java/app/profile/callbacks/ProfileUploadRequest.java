/*
 * Builds the body of the Profile screen's multipart upload from the Profile activity reached
 * through the task. getParams reads the form fields, converts the date of birth to yyyy-MM-dd,
 * adds the tokens, customer id and stored password, and encodes every key and value; getFiles
 * compresses each document image that is shown but not yet flagged as uploaded into a JPEG part.
 */
package app.profile.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fennotro.profile.Profile;

import app.util.FieldValidator;
import app.core.AppConstants;
import app.core.AppUtils;
import app.core.FilePart;
import app.core.MultipartRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart profile upload: getParams() supplies the encrypted text fields and getFiles() the
 * document images not yet uploaded.
 */
public class ProfileUploadRequest extends MultipartRequest {
    /**
     * Task holding the Profile activity whose fields and image views both methods read.
     */
    public final Profile.ProfileTask profileHolder;

    public ProfileUploadRequest(Profile.ProfileTask profileHolder, int method, String url, Response.Listener<NetworkResponse> successListener, Response.ErrorListener errorListener) {
        super(method, url, successListener, errorListener);
        this.profileHolder = profileHolder;
    }

    @Override
    public Map<String, String> getParams() {
        // Every key and every value placed here goes through AppUtils.encode.
        HashMap<String, String> params = new HashMap<>();
        String key;

        // Each putField call takes the key for its own field plus the plain name of the next field
        // and returns the key used for that next field, so the calls must stay in this order; the
        // chain ends with putText for last_name.
        key = AppUtils.encode("first_name");
        key = FieldValidator.putField(profileHolder.profile.firstNameField, params, key, "last_name");
        FieldValidator.putText(profileHolder.profile.lastNameField, params, key);
        String dob;
        Date date = null;
        try {
            // The field is expected in dd/MM/yyyy, the pattern the date listener writes; empty or
            // unparsable text leaves date null.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(profileHolder.profile.dobField.getText().toString().trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Sent as yyyy-MM-dd; when parsing failed an empty string is encoded and sent rather than
        // leaving the key out.
        if (date != null)
            dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
        else
            dob = "";
        params.put(AppUtils.encode("date_of_birth"), AppUtils.encode(dob));

        key = AppUtils.encode("address");
        key = FieldValidator.putField(profileHolder.profile.addressField, params, key, "village");
        key = FieldValidator.putField(profileHolder.profile.villageField, params, key, "pincode");
        key = FieldValidator.putField(profileHolder.profile.pincodeField, params, key, "taluka");
        key = FieldValidator.putField(profileHolder.profile.talukaField, params, key, "district");
        key = FieldValidator.putField(profileHolder.profile.districtField, params, key, "state");
        key = FieldValidator.putField(profileHolder.profile.stateField, params, key, "aadhaar_number");
        key = FieldValidator.putField(profileHolder.profile.aadhaarNumberField, params, key, "pan_number");
        key = FieldValidator.putField(profileHolder.profile.panNumberField, params, key, "business_name");
        key = FieldValidator.putField(profileHolder.profile.businessNameField, params, key, "gst_number");
        // The last putField returns the securityToken key, which receives the app's constant token
        // rather than a field value.
        key = FieldValidator.putField(profileHolder.profile.gstNumberField, params, key, "securityToken");
        params.put(key, AppUtils.encode(AppConstants.SECURITY_TOKEN));

        params.put(AppUtils.encode("comman_token"), AppUtils.encode(AppUtils.token));
        params.put(AppUtils.encode("customer_id"), AppUtils.encode(AppUtils.customerId));
        String password = "";
        // The saved password is read from the private login_pref store and decoded; if none is
        // saved an empty string is sent.
        SharedPreferences loginPref = profileHolder.profile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        if (loginPref.contains("password"))
            password = AppUtils.decode(loginPref.getString("password", ""));
        params.put(AppUtils.encode("password"), AppUtils.encode(password));
        return params;
    }

    @Override
    public Map<String, FilePart> getFiles() {
        // One timestamp is shared by all file names in a call. A part is added only when its
        // uploaded flag is false and its view holds a drawable, so the map may be empty.
        Map<String, FilePart> files = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        if (!profileHolder.profile.aadhaarFrontUploaded) {
            if (profileHolder.profile.aadhaarFrontView.getDrawable() != null) {
                // The drawable is cast to BitmapDrawable; compressBitmap receives the bitmap with
                // a tag naming the document type, AADHAAR here and for the back side.
                Bitmap image = ((BitmapDrawable) profileHolder.profile.aadhaarFrontView.getDrawable()).getBitmap();
                files.put("aadhar_file", new FilePart("aadhar_" + timestamp + ".jpg", profileHolder.profile.compressBitmap(image, "AADHAAR"), "image/jpeg"));
            }
        }
        if (!profileHolder.profile.aadhaarBackUploaded) {
            if (profileHolder.profile.aadhaarBackView.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileHolder.profile.aadhaarBackView.getDrawable()).getBitmap();
                files.put("aadhaar_back_file", new FilePart("aadhar_back" + timestamp + ".jpg", profileHolder.profile.compressBitmap(image, "AADHAAR"), "image/jpeg"));
            }
        }
        if (!profileHolder.profile.panUploaded) {
            if (profileHolder.profile.panView.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileHolder.profile.panView.getDrawable()).getBitmap();
                files.put("pan_file", new FilePart("pan_" + timestamp + ".jpg", profileHolder.profile.compressBitmap(image, "PAN"), "image/jpeg"));
            }
        }
        if (!profileHolder.profile.photoUploaded) {
            if (profileHolder.profile.photoView.getDrawable() != null) {
                Bitmap image = ((BitmapDrawable) profileHolder.profile.photoView.getDrawable()).getBitmap();
                files.put("photo_file", new FilePart("photo_" + timestamp + ".jpg", profileHolder.profile.compressBitmap(image, "PHOTO"), "image/jpeg"));
            }
        }
        return files;
    }
}
