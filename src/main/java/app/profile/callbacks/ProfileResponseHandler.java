/*
 * Handles a successful network reply for the Profile upload task, following the same path as the
 * ProfileNew handler: decode the body, match fixed TransactionCodes strings, otherwise parse JSON.
 * Here the "error" array entries become readable messages about rejected document images, quoting
 * the width, height and size the Profile activity holds for the Aadhaar, PAN or photo file. An
 * empty array with SUCCESS status refreshes customer details, then submits a pending transfer
 * request or finishes the screen; a null decode result is logged to Crashlytics and shown as a
 * generic error dialog.
 */
package app.profile.callbacks;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;
import com.fennotro.profile.Profile;

import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.CustomerDetailsFetcher;
import app.core.MessageType;
import app.core.TransactionCodes;
import app.core.TransferRequest;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.shreyaspatil.MaterialDialog.MaterialDialog;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.shreyaspatil.MaterialDialog.AbstractDialog;

public class ProfileResponseHandler implements Response.Listener<NetworkResponse> {
    /**
     * The task object, giving access to the Profile activity, its image measurements and its
     * progress dialog.
     */
    public final Profile.ProfileTask profileHolder;

    public ProfileResponseHandler(Profile.ProfileTask profileHolder) {
        this.profileHolder = profileHolder;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Dismissed before decoding so every outcome, including the JSON catch, leaves no progress
        // dialog up; the null check covers a task that never created one.
        if (profileHolder.progressDialog != null && profileHolder.progressDialog.isShowing())
            profileHolder.progressDialog.dismiss();

        // Decoded with the platform default charset via new String(byte[]).
        String rawResponse = new String(response.data);
        String decryptedResponse = AppUtils.decode(rawResponse);
        if (decryptedResponse != null) {
            // Either of two codes, invalid request or RSA error, maps to the same invalid_request
            // message.
            if (decryptedResponse.equals(TransactionCodes.TRANSACTION_INVALID_REQUEST.toString()) || decryptedResponse.equals(TransactionCodes.TRANSACTION_RAZOR_RSA_ERROR.toString())) {
                AppUtils.showMessage(profileHolder.profile, MessageType.ERROR, profileHolder.profile.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(TransactionCodes.TRANSACTION_SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showMessage(profileHolder.profile, MessageType.ERROR, profileHolder.profile.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(TransactionCodes.ACTION_FOR_FORCE_LOGOUT.toString())) {
                // Opens EnterPIN without finishing this activity.
                Intent intent = new Intent(profileHolder.profile, EnterPIN.class);
                profileHolder.profile.startActivity(intent);
            } else if (decryptedResponse.equals(TransactionCodes.TRANSACTION_UNAUTHORIZED.toString())) {
                // TRANSACTION_UNAUTHORIZED and ACTION_FOR_DEACTIVATED_ACCOUNT show their message and
                // then log out; the other codes leave the session alone.
                AppUtils.showMessage(profileHolder.profile, MessageType.ERROR, profileHolder.profile.getResources().getString(R.string.invalid_password));
                AppUtils.logout(profileHolder.profile);
            } else if (decryptedResponse.equals(TransactionCodes.ACTION_FOR_DEACTIVATED_ACCOUNT.toString())) {
                AppUtils.showMessage(profileHolder.profile, MessageType.ERROR, profileHolder.profile.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(profileHolder.profile);
            } else {
                try {
                    // Anything that is not a JSON object, or lacks "status" or "error", throws and
                    // falls to the catch, which shows no_response.
                    JSONObject object = new JSONObject(decryptedResponse);
                    // status is fetched even when errors exist, so it must be present for the
                    // error dialog to appear.
                    String status = object.getString("status");
                    JSONArray msgArray = object.getJSONArray("error");
                    if (msgArray.length() > 0) {
                        StringBuilder message = new StringBuilder();
                        for (int i = 0; i < msgArray.length(); i++) {
                            // Entries are separated by a blank line; the separator is added for
                            // each entry after the first, even one that matches none of the three
                            // keys and adds no text.
                            if (i > 0)
                                message.append("\n\n");
                            object = msgArray.getJSONObject(i);
                            // The keys checked match the part names aadhar_file, pan_file and
                            // photo_file that ProfileUploadRequest.getFiles sends;
                            // aadhaar_back_file has no branch here, and only the first matching
                            // key in an entry is used.
                            if (object.has("aadhar_file")) {
                                // Example: with aadhaarWidth 800, aadhaarHeight 600 and
                                // aadhaarSize 120 the text is the aadhaar_image_msg string, a
                                // newline, then the width label and ": 800", the height label and
                                // ": 600", the size label and ": 120 KB".
                                message.append(profileHolder.profile.getResources().getString(R.string.aadhaar_image_msg) + "\n"
                                        + profileHolder.profile.getResources().getString(R.string.width) + ": " + profileHolder.profile.aadhaarWidth
                                        + " " + profileHolder.profile.getResources().getString(R.string.height) + ": " + profileHolder.profile.aadhaarHeight + " "
                                        + profileHolder.profile.getResources().getString(R.string.size) + ": " + profileHolder.profile.aadhaarSize + " KB");
                            } else if (object.has("pan_file")) {
                                // Same layout for a PAN rejection, using panWidth, panHeight and
                                // panSize.
                                message.append(profileHolder.profile.getResources().getString(R.string.pan_image_msg) + "\n"
                                        + profileHolder.profile.getResources().getString(R.string.width) + ": " + profileHolder.profile.panWidth
                                        + " " + profileHolder.profile.getResources().getString(R.string.height) + ": " + profileHolder.profile.panHeight + " "
                                        + profileHolder.profile.getResources().getString(R.string.size) + ": " + profileHolder.profile.panSize + " KB");
                            } else if (object.has("photo_file")) {
                                message.append(profileHolder.profile.getResources().getString(R.string.photo_image_msg) + "\n"
                                        + profileHolder.profile.getResources().getString(R.string.width) + ": " + profileHolder.profile.photoWidth
                                        + " " + profileHolder.profile.getResources().getString(R.string.height) + ": " + profileHolder.profile.photoHeight + " "
                                        + profileHolder.profile.getResources().getString(R.string.size) + ": " + profileHolder.profile.photoSize + " KB");
                            }
                        }

                        // One dialog listing all collected errors
                        AppCompatActivity activity = profileHolder.profile;
                        String title = activity.getResources().getString(R.string.error);
                        String messageText = message.toString();
                        String positiveButtonText = profileHolder.profile.getResources().getString(R.string.ok);
                        // OK and Cancel both get dismiss-only listeners, so either press just
                        // closes the dialog; the status value is not acted on in this branch.
                        AbstractDialog.OnClickListener positiveListener = new ErrorDialogDismissB(this);
                        DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveListener);
                        String negativeButtonText = profileHolder.profile.getResources().getString(R.string.cancel);
                        AbstractDialog.OnClickListener negativeListener = new ErrorDialogDismissA(this);
                        DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeListener);
                        MaterialDialog dialog = new MaterialDialog(activity, title, messageText, false,
                                positiveButton, negativeButton, -111, null);
                        dialog.show();
                    } else {
                        // Only a SUCCESS status counts; any other status shows
                        // profile_update_failed and keeps the screen open.
                        if (status.equals(TransactionCodes.SUCCESS.toString())) {
                            // The activity fills all three of CustomerDetailsFetcher's first
                            // arguments; the fetch starts before the pending-request check, so it
                            // runs in both outcomes below.
                            new CustomerDetailsFetcher(profileHolder.profile, profileHolder.profile, profileHolder.profile, false).fetch();
                            // With a request pending, the screen stays open while the transfer
                            // request is submitted; without one it shows success and finishes.
                            if (profileHolder.profile.requestPending) {
                                HashMap<String, String> params = new HashMap<>();
                                // Only the value is encoded; the request_type key is sent as plain
                                // text, unlike the keys built in ProfileUploadRequest.getParams.
                                params.put("request_type", AppUtils.encode(profileHolder.profile.requestType.toString()));
                                new TransferRequest(profileHolder.profile, profileHolder.profile, params, profileHolder.profile, true).submit();
                            } else {
                                AppUtils.showMessage(profileHolder.profile, MessageType.SUCCESS, profileHolder.profile.getResources().getString(R.string.profile_updated_successfully));
                                profileHolder.profile.finish();
                            }
                        } else {
                            AppUtils.showMessage(profileHolder.profile, MessageType.FAILURE, profileHolder.profile.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Catches any Exception, so a runtime error in the success path, such as a
                    // null requestType, also shows no_response.
                    e.printStackTrace();
                    AppUtils.showMessage(profileHolder.profile, MessageType.ERROR, profileHolder.profile.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The endpoint and the raw undecrypted body are handed to Crashlytics ahead of the "Decryption
            // Error" exception, so the failing reply can be traced.
            FirebaseCrashlytics.getInstance().log(ApiEndpoints.PROFILE_ENDPOINT);
            FirebaseCrashlytics.getInstance().log(rawResponse);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            // Same dismiss-only button pair as the error-array dialog, with the generic error_msg
            // text.
            AppCompatActivity activity = profileHolder.profile;
            String title = activity.getResources().getString(R.string.error);
            String message = profileHolder.profile.getResources().getString(R.string.error_msg);
            String positiveButtonText = profileHolder.profile.getResources().getString(R.string.ok);
            AbstractDialog.OnClickListener positiveListener = new ErrorDialogDismissD(this);
            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveListener);
            String negativeButtonText = profileHolder.profile.getResources().getString(R.string.cancel);
            AbstractDialog.OnClickListener negativeListener = new ErrorDialogDismissC(this);
            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeListener);
            MaterialDialog dialog = new MaterialDialog(activity, title, message, false,
                    positiveButton, negativeButton, -111, null);
            dialog.show();
        }
    }
}
