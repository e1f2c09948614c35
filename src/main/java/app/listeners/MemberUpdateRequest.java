package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.other_services.EditMember;

import e.b.b.p;
import app.Session;
import app.core.MultipartFile;
import app.core.MultipartRequest;
import app.core.AppUtils;
import util.forms.FieldValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart edit-member request; every parameter name and value is encrypted, and images are
 * attached separately.
 */
public class MemberUpdateRequest extends MultipartRequest {
    public final EditMember.RequestHost host;

    public MemberUpdateRequest(EditMember.RequestHost host, int method, String string, p.b_2 listener, p.a_2 errorListener) {
        super(method, string, listener, errorListener);
        this.host = host;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppUtils.encrypt("downline_customer"), AppUtils.encrypt(host.editMember.downlineCustomer));

        // Each call stores a field under the given key and returns the next encrypted key.
        String key = AppUtils.encrypt("business_name");
        key = FieldValidator.putFieldTo(host.editMember.businessNameField, params, key, "gst_number");
        key = FieldValidator.putFieldTo(host.editMember.gstNumberField, params, key, "first_name");
        key = FieldValidator.putFieldTo(host.editMember.firstNameField, params, key, "last_name");
        // Last name ends the chain, so nothing returns a next key; date_of_birth is keyed
        // separately below.
        FieldValidator.putFieldToMap(host.editMember.lastNameField, params, key);
        String dob = "";
        try {
            // Converts dd/MM/yyyy to yyyy-MM-dd, e.g. "05/01/2000" becomes "2000-01-05".
            Date dateFormat = new SimpleDateFormat("dd/MM/yyyy").parse(host.editMember.birthDateField.getText().toString().trim());
            dob = new SimpleDateFormat("yyyy-MM-dd").format(dateFormat);
        } catch (ParseException e) {
            // On an unparseable field dob stays "" and is still sent.
            e.printStackTrace();
        }
        params.put(AppUtils.encrypt("date_of_birth"), AppUtils.encrypt(dob));
        key = AppUtils.encrypt("address");
        key = FieldValidator.putFieldTo(host.editMember.addressField, params, key, "village");
        key = FieldValidator.putFieldTo(host.editMember.villageField, params, key, "pincode");
        key = FieldValidator.putFieldTo(host.editMember.pincodeField, params, key, "taluka");
        key = FieldValidator.putFieldTo(host.editMember.talukaField, params, key, "district");
        key = FieldValidator.putFieldTo(host.editMember.districtField, params, key, "state");
        key = FieldValidator.putFieldTo(host.editMember.stateField, params, key, "package_id");

        // key now holds the encrypted "package_id" returned by the state call.
        params.put(key, AppUtils.encrypt(host.editMember.packageIdField.getText().toString().trim()));

        key = AppUtils.encrypt("aadhaar_number");
        key = FieldValidator.putFieldTo(host.editMember.aadhaarNumberField, params, key, "pan_number");
        key = FieldValidator.putFieldTo(host.editMember.panNumberField, params, key, "securityToken");
        // key now holds the encrypted "securityToken" returned by the PAN call.
        params.put(key, AppUtils.encrypt(Session.securityToken));
        params.put(AppUtils.encrypt("comman_token"), AppUtils.encrypt(AppUtils.commonToken));
        params.put(AppUtils.encrypt("customer_id"), AppUtils.encrypt(AppUtils.customerId));

        // The stored password is decrypted and then re-encrypted for the request; it is sent as ""
        // when absent.
        SharedPreferences loginPreferences = host.editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        String password = "";
        if (loginPreferences.contains("password"))
            password = AppUtils.decrypt(loginPreferences.getString("password", ""));
        params.put(AppUtils.encrypt("password"), AppUtils.encrypt(password));
        return params;
    }

    @Override
    public Map<String, MultipartFile> getFileParams() {
        // Returns an empty map when no image is new; all four parts are optional.
        Map<String, MultipartFile> files = new HashMap<>();

        // Same timestamp for all selected files.
        long currentTimestamp = System.currentTimeMillis();

        // Only images not yet uploaded and actually shown are attached. The cast requires a
        // BitmapDrawable in the view.
        if (!host.editMember.aadharFileUploaded && host.editMember.aadharImageView.getDrawable() != null) {
            Bitmap aadhar = ((BitmapDrawable) host.editMember.aadharImageView.getDrawable()).getBitmap();
            files.put("aadhar_file", new MultipartFile("aadhar_" + currentTimestamp + ".jpg", host.editMember.encodeImage(aadhar), "image/jpeg"));
        }
        if (!host.editMember.aadhaarBackFileUploaded && host.editMember.aadhaarBackImageView.getDrawable() != null) {
            Bitmap aadhar = ((BitmapDrawable) host.editMember.aadhaarBackImageView.getDrawable()).getBitmap();
            files.put("aadhaar_back_file", new MultipartFile("aadhar_back" + currentTimestamp + ".jpg", host.editMember.encodeImage(aadhar), "image/jpeg"));
        }
        if (!host.editMember.panFileUploaded && host.editMember.panImageView.getDrawable() != null) {
            Bitmap pan = ((BitmapDrawable) host.editMember.panImageView.getDrawable()).getBitmap();
            files.put("pan_file", new MultipartFile("pan_" + currentTimestamp + ".jpg", host.editMember.encodeImage(pan), "image/jpeg"));
        }
        if (!host.editMember.photoFileUploaded && host.editMember.photoImageView.getDrawable() != null) {
            Bitmap photo = ((BitmapDrawable) host.editMember.photoImageView.getDrawable()).getBitmap();
            files.put("photo_file", new MultipartFile("photo_" + currentTimestamp + ".jpg", host.editMember.encodeImage(photo), "image/jpeg"));
        }

        return files;
    }
}
