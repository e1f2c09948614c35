/*
 * Builds the multipart body for saving an edited member, reading every value from the EditMember
 * activity reached through the RequestHost. getParams gathers form fields, the date of birth,
 * session values and the stored password, passing each key and value through AppUtils.encode.
 * getFiles adds an image only when its view shows one that has not been uploaded yet.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.other_services.EditMember;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import app.core.AppConstants;
import app.core.FilePart;
import app.core.MultipartRequest;
import app.core.AppUtils;
import app.util.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MemberUpdateRequest extends MultipartRequest {
    /**
     * The EditMember screen whose fields and image views supply the whole body.
     */
    public final EditMember.RequestHost host;

    public MemberUpdateRequest(EditMember.RequestHost host, int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.host = host;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppUtils.encode("downline_customer"), AppUtils.encode(host.editMember.downlineCustomer));

        // Each call stores a field under the given key and returns the next encrypted key.
        String key = AppUtils.encode("business_name");
        // The returned key feeds the next call: after this line key holds the encoded gst_number
        // key, and the next line uses it for the GST field.
        key = FieldValidator.putField(host.editMember.businessNameField, params, key, "gst_number");
        key = FieldValidator.putField(host.editMember.gstNumberField, params, key, "first_name");
        key = FieldValidator.putField(host.editMember.firstNameField, params, key, "last_name");
        // putText takes the last_name key and returns nothing, so key is set again explicitly at
        // the address field.
        FieldValidator.putText(host.editMember.lastNameField, params, key);
        String dob = "";
        try {
            // A field reading "05/03/1990" parses with dd/MM/yyyy and is sent as "1990-03-05"; if
            // parsing fails, for example on an empty field, dob stays "" and is still encoded and
            // sent.
            Date dateFormat = new SimpleDateFormat("dd/MM/yyyy").parse(host.editMember.birthDateField.getText().toString().trim());
            dob = new SimpleDateFormat("yyyy-MM-dd").format(dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        params.put(AppUtils.encode("date_of_birth"), AppUtils.encode(dob));
        key = AppUtils.encode("address");
        // Second chain: address, village, pincode, taluka, district and state, with each call
        // handing over the key for the following field.
        key = FieldValidator.putField(host.editMember.addressField, params, key, "village");
        key = FieldValidator.putField(host.editMember.villageField, params, key, "pincode");
        key = FieldValidator.putField(host.editMember.pincodeField, params, key, "taluka");
        key = FieldValidator.putField(host.editMember.talukaField, params, key, "district");
        key = FieldValidator.putField(host.editMember.districtField, params, key, "state");
        key = FieldValidator.putField(host.editMember.stateField, params, key, "package_id");

        // After the state call, key is the encoded package_id key; the value comes from
        // packageIdField, which the package picker fills.
        params.put(key, AppUtils.encode(host.editMember.packageIdField.getText().toString().trim()));

        key = AppUtils.encode("aadhaar_number");
        // Third chain, ending with the encoded securityToken key, which the next line pairs with
        // AppConstants.SECURITY_TOKEN.
        key = FieldValidator.putField(host.editMember.aadhaarNumberField, params, key, "pan_number");
        key = FieldValidator.putField(host.editMember.panNumberField, params, key, "securityToken");
        params.put(key, AppUtils.encode(AppConstants.SECURITY_TOKEN));
        // Session values from AppUtils are encoded the same way as the form fields.
        params.put(AppUtils.encode("comman_token"), AppUtils.encode(AppUtils.token));
        params.put(AppUtils.encode("customer_id"), AppUtils.encode(AppUtils.customerId));

        SharedPreferences loginPreferences = host.editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        String password = "";
        // The saved password is decoded and then encoded again for the request; with no saved
        // password, an encoded empty string is sent.
        if (loginPreferences.contains("password"))
            password = AppUtils.decode(loginPreferences.getString("password", ""));
        params.put(AppUtils.encode("password"), AppUtils.encode(password));
        return params;
    }

    @Override
    public Map<String, FilePart> getFiles() {
        // Part names here stay in plain text, unlike the encoded keys in getParams.
        Map<String, FilePart> files = new HashMap<>();

        // Same timestamp for all selected files.
        long currentTimestamp = System.currentTimeMillis();

        // Each image is attached only if its uploaded flag is false and its view holds a drawable,
        // which must be a BitmapDrawable or the cast throws; with timestamp 1234 this part is
        // named "aadhar_1234.jpg".
        if (!host.editMember.aadharFileUploaded && host.editMember.aadharImageView.getDrawable() != null) {
            Bitmap aadhar = ((BitmapDrawable) host.editMember.aadharImageView.getDrawable()).getBitmap();
            files.put("aadhar_file", new FilePart("aadhar_" + currentTimestamp + ".jpg", host.editMember.encodeImage(aadhar), "image/jpeg"));
        }
        if (!host.editMember.aadhaarBackFileUploaded && host.editMember.aadhaarBackImageView.getDrawable() != null) {
            Bitmap aadhar = ((BitmapDrawable) host.editMember.aadhaarBackImageView.getDrawable()).getBitmap();
            files.put("aadhaar_back_file", new FilePart("aadhar_back" + currentTimestamp + ".jpg", host.editMember.encodeImage(aadhar), "image/jpeg"));
        }
        if (!host.editMember.panFileUploaded && host.editMember.panImageView.getDrawable() != null) {
            Bitmap pan = ((BitmapDrawable) host.editMember.panImageView.getDrawable()).getBitmap();
            files.put("pan_file", new FilePart("pan_" + currentTimestamp + ".jpg", host.editMember.encodeImage(pan), "image/jpeg"));
        }
        if (!host.editMember.photoFileUploaded && host.editMember.photoImageView.getDrawable() != null) {
            Bitmap photo = ((BitmapDrawable) host.editMember.photoImageView.getDrawable()).getBitmap();
            files.put("photo_file", new FilePart("photo_" + currentTimestamp + ".jpg", host.editMember.encodeImage(photo), "image/jpeg"));
        }

        return files;
    }
}
