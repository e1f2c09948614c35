package app.profile.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;

import app.base.AppConstants;
import app.core.AppUtils;
import app.base.core.FilePart;
import app.base.core.MultipartRequest;

import com.fennotro.profile.ProfileNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart request whose fields are read from the host's profile screen when Volley builds the
 * body, so later edits to the inputs are included.
 */
public class ProfileUpdateRequest extends MultipartRequest {

    public final ProfileNew.SaveTask host;

    public ProfileUpdateRequest(ProfileNew.SaveTask host, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.host = host;
    }

    @Override
    public Map<String, String> getParams() {
        // Every key and value passes through AppUtils.encrypt, so the receiving end sees only
        // encrypted names as well as encrypted values.
        Map<String, String> params = new HashMap<>();

        // Name
        params.put(AppUtils.encrypt("first_name"), AppUtils.encrypt(host.profile.firstNameInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("last_name"), AppUtils.encrypt(host.profile.lastNameInput.getText().toString().trim()));

        // Date of Birth
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String inputDate = host.profile.dateOfBirthInput.getText().toString().trim();
        // Stays empty if the text does not parse as dd/MM/yyyy, and the empty value is still
        // encrypted and sent. For example, "05/03/1990" becomes "1990-03-05". Parsing is lenient
        // by default, so "31/02/1990" rolls over to "1990-03-03".
        String formattedDate = "";

        try {
            Date date = inputDateFormat.parse(inputDate);
            formattedDate = outputDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        params.put(AppUtils.encrypt("date_of_birth"), AppUtils.encrypt(formattedDate));

        // Address
        params.put(AppUtils.encrypt("address"), AppUtils.encrypt(host.profile.addressInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("village"), AppUtils.encrypt(host.profile.villageInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("pincode"), AppUtils.encrypt(host.profile.pincodeInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("taluka"), AppUtils.encrypt(host.profile.talukaInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("district"), AppUtils.encrypt(host.profile.districtInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("state"), AppUtils.encrypt(host.profile.stateInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("aadhaar_number"), AppUtils.encrypt(host.profile.aadhaarInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("pan_number"), AppUtils.encrypt(host.profile.panInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("business_name"), AppUtils.encrypt(host.profile.businessNameInput.getText().toString().trim()));
        params.put(AppUtils.encrypt("gst_number"), AppUtils.encrypt(host.profile.gstInput.getText().toString().trim()));

        // Security Token
        params.put(AppUtils.encrypt("securityToken"), AppUtils.encrypt(AppConstants.securityToken));
        params.put(AppUtils.encrypt("comman_token"), AppUtils.encrypt(AppUtils.commonToken));

        // Customer ID
        params.put(AppUtils.encrypt("customer_id"), AppUtils.encrypt(AppUtils.customerId));

        // Password handling
        SharedPreferences sharedPreferences = host.profile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        // Empty when no password is stored. Otherwise the stored value is decrypted and then
        // encrypted again for the request.
        String password = "";
        if (sharedPreferences.contains("password")) {
            password = AppUtils.decrypt(sharedPreferences.getString("password", ""));
        }
        params.put(AppUtils.encrypt("password"), AppUtils.encrypt(password));

        return params;
    }

    @Override
    public Map<String, FilePart> getFiles() {
        // File part keys go out as plain names, unlike the encrypted param keys.
        Map<String, FilePart> files = new HashMap<>();
        // One timestamp is shared by every file in this request, so "aadhar_1700000000000.jpg" and
        // "pan_1700000000000.jpg" differ only by prefix.
        long currentTimeMillis = System.currentTimeMillis();

        // Adhaar
        if (!host.profile.aadhaarImageFromServer && host.profile.aadhaarImage.getDrawable() != null) {
            Bitmap adhaarBitmap = ((BitmapDrawable) host.profile.aadhaarImage.getDrawable()).getBitmap();
            String adhaarFileName = "aadhar_" + currentTimeMillis + ".jpg";
            files.put("aadhar_file", new FilePart(adhaarFileName, host.profile.bitmapToBytes(adhaarBitmap), "image/jpeg"));
        }

        // Adhaar Back
        if (!host.profile.aadhaarBackFromServer && host.profile.aadhaarBackImage.getDrawable() != null) {
            Bitmap adhaarBackBitmap = ((BitmapDrawable) host.profile.aadhaarBackImage.getDrawable()).getBitmap();
            String adhaarBackFileName = "aadhar_back" + currentTimeMillis + ".jpg";
            files.put("aadhaar_back_file", new FilePart(adhaarBackFileName, host.profile.bitmapToBytes(adhaarBackBitmap), "image/jpeg"));
        }

        // PAN
        if (!host.profile.panImageFromServer && host.profile.panImage.getDrawable() != null) {
            Bitmap panBitmap = ((BitmapDrawable) host.profile.panImage.getDrawable()).getBitmap();
            String panFileName = "pan_" + currentTimeMillis + ".jpg";
            files.put("pan_file", new FilePart(panFileName, host.profile.bitmapToBytes(panBitmap), "image/jpeg"));
        }

        // Photo
        if (!host.profile.photoFromServer && host.profile.photoImage.getDrawable() != null) {
            Bitmap photoBitmap = ((BitmapDrawable) host.profile.photoImage.getDrawable()).getBitmap();
            String photoFileName = "photo_" + currentTimeMillis + ".jpg";
            files.put("photo_file", new FilePart(photoFileName, host.profile.bitmapToBytes(photoBitmap), "image/jpeg"));
        }

        return files;
    }
}
