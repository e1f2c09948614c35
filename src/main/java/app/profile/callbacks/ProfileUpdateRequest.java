/*
 * Builds the multipart upload that saves the profile form of a ProfileNew screen. It reads the
 * form inside getParams and getFiles rather than in the constructor, so host.profileNew must still
 * be usable when those run. getParams gathers the trimmed text inputs, the date of birth
 * reformatted for the server, two tokens, the customer id and the stored password, all encoded.
 * getFiles attaches each document image that was set on this device rather than loaded from the
 * server. Success and failure go to the Volley listeners given to the constructor.
 */
package app.profile.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import app.core.AppConstants;
import app.core.AppUtils;
import app.core.FilePart;
import app.core.MultipartRequest;

import com.fennotro.profile.ProfileNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfileUpdateRequest extends MultipartRequest {

    public final ProfileNew.ProfileNewTask host;

    public ProfileUpdateRequest(ProfileNew.ProfileNewTask host, int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.host = host;
    }

    @Override
    public Map<String, String> getParams() {
        // Every key and value passes through AppUtils.encode, so the receiving end sees only
        // encrypted names as well as encrypted values.
        Map<String, String> params = new HashMap<>();

        // Name
        params.put(AppUtils.encode("first_name"), AppUtils.encode(host.profileNew.firstNameInput.getText().toString().trim()));
        params.put(AppUtils.encode("last_name"), AppUtils.encode(host.profileNew.lastNameInput.getText().toString().trim()));

        // Date of Birth
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String inputDate = host.profileNew.dateOfBirthInput.getText().toString().trim();
        // If inputDate does not parse as dd/MM/yyyy, the catch leaves this empty, and an encoded
        // empty date_of_birth is still sent. SimpleDateFormat is lenient by default, so an
        // out-of-range day such as 31 in February rolls into March instead of failing.
        String formattedDate = "";

        try {
            Date date = inputDateFormat.parse(inputDate);
            formattedDate = outputDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        params.put(AppUtils.encode("date_of_birth"), AppUtils.encode(formattedDate));

        // Address
        params.put(AppUtils.encode("address"), AppUtils.encode(host.profileNew.addressInput.getText().toString().trim()));
        params.put(AppUtils.encode("village"), AppUtils.encode(host.profileNew.villageInput.getText().toString().trim()));
        params.put(AppUtils.encode("pincode"), AppUtils.encode(host.profileNew.pincodeInput.getText().toString().trim()));
        params.put(AppUtils.encode("taluka"), AppUtils.encode(host.profileNew.talukaInput.getText().toString().trim()));
        params.put(AppUtils.encode("district"), AppUtils.encode(host.profileNew.districtInput.getText().toString().trim()));
        params.put(AppUtils.encode("state"), AppUtils.encode(host.profileNew.stateInput.getText().toString().trim()));
        params.put(AppUtils.encode("aadhaar_number"), AppUtils.encode(host.profileNew.aadhaarInput.getText().toString().trim()));
        params.put(AppUtils.encode("pan_number"), AppUtils.encode(host.profileNew.panInput.getText().toString().trim()));
        params.put(AppUtils.encode("business_name"), AppUtils.encode(host.profileNew.businessNameInput.getText().toString().trim()));
        params.put(AppUtils.encode("gst_number"), AppUtils.encode(host.profileNew.gstInput.getText().toString().trim()));

        // Security Token
        params.put(AppUtils.encode("securityToken"), AppUtils.encode(AppConstants.SECURITY_TOKEN));
        // The constant SECURITY_TOKEN and the runtime AppUtils.token are both sent, under separate
        // keys.
        params.put(AppUtils.encode("comman_token"), AppUtils.encode(AppUtils.token));

        // Customer ID
        params.put(AppUtils.encode("customer_id"), AppUtils.encode(AppUtils.customerId));

        // Password handling
        SharedPreferences sharedPreferences = host.profileNew.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        // The saved password is decoded before it is encoded again for the request. With no saved
        // password, an encoded empty string is sent.
        String password = "";
        if (sharedPreferences.contains("password")) {
            password = AppUtils.decode(sharedPreferences.getString("password", ""));
        }
        params.put(AppUtils.encode("password"), AppUtils.encode(password));

        return params;
    }

    @Override
    public Map<String, FilePart> getFiles() {
        Map<String, FilePart> files = new HashMap<>();
        // One timestamp is shared by all file names in this request, so the images of one upload
        // carry the same number.
        long currentTimeMillis = System.currentTimeMillis();

        // Aadhaar
        if (!host.profileNew.aadhaarImageFromServer && host.profileNew.aadhaarImage.getDrawable() != null) {
            // An image is attached only when it was not loaded from the server and its view has a
            // drawable. The cast assumes that drawable is a BitmapDrawable and throws otherwise.
            Bitmap aadhaarBitmap = ((BitmapDrawable) host.profileNew.aadhaarImage.getDrawable()).getBitmap();
            String aadhaarFileName = "aadhar_" + currentTimeMillis + ".jpg";
            // Unlike the text params, file part keys and names are not encoded. The bytes come
            // from the host's bitmapToBytes and are labeled image/jpeg.
            files.put("aadhar_file", new FilePart(aadhaarFileName, host.profileNew.bitmapToBytes(aadhaarBitmap), "image/jpeg"));
        }

        // Aadhaar Back
        if (!host.profileNew.aadhaarBackFromServer && host.profileNew.aadhaarBackImage.getDrawable() != null) {
            Bitmap aadhaarBackBitmap = ((BitmapDrawable) host.profileNew.aadhaarBackImage.getDrawable()).getBitmap();
            String aadhaarBackFileName = "aadhar_back" + currentTimeMillis + ".jpg";
            files.put("aadhaar_back_file", new FilePart(aadhaarBackFileName, host.profileNew.bitmapToBytes(aadhaarBackBitmap), "image/jpeg"));
        }

        // PAN
        if (!host.profileNew.panImageFromServer && host.profileNew.panImage.getDrawable() != null) {
            Bitmap panBitmap = ((BitmapDrawable) host.profileNew.panImage.getDrawable()).getBitmap();
            String panFileName = "pan_" + currentTimeMillis + ".jpg";
            files.put("pan_file", new FilePart(panFileName, host.profileNew.bitmapToBytes(panBitmap), "image/jpeg"));
        }

        // Photo
        if (!host.profileNew.photoFromServer && host.profileNew.photoImage.getDrawable() != null) {
            Bitmap photoBitmap = ((BitmapDrawable) host.profileNew.photoImage.getDrawable()).getBitmap();
            String photoFileName = "photo_" + currentTimeMillis + ".jpg";
            files.put("photo_file", new FilePart(photoFileName, host.profileNew.bitmapToBytes(photoBitmap), "image/jpeg"));
        }

        // The map is empty when every image came from the server or has no drawable.
        return files;
    }
}
