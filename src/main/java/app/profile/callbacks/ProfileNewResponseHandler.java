/*
 * Handles a successful network reply for the ProfileNew task. The body is decoded with
 * AppUtils.decode and compared against fixed TransactionCodes strings; a match shows a message,
 * opens EnterPIN or logs out. Anything else is read as JSON: a non-empty "error" array becomes one
 * error dialog, otherwise a SUCCESS status refreshes customer details and either submits the
 * pending transfer request or finishes the screen. A null decode result is reported to Crashlytics
 * and shown as a generic error dialog.
 */
package app.profile.callbacks;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;
import com.fennotro.profile.ProfileNew;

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

public class ProfileNewResponseHandler implements Response.Listener<NetworkResponse> {
    /**
     * Gives access to the ProfileNew activity and its progress dialog; set once in the
     * constructor.
     */
    public final ProfileNew.ProfileNewTask profileNewHolder;

    public ProfileNewResponseHandler(ProfileNew.ProfileNewTask profileNewHolder) {
        this.profileNewHolder = profileNewHolder;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Closed before any branch runs, so no outcome leaves it up; null and isShowing are
        // checked because it may never have been created or shown.
        if (profileNewHolder.progressDialog != null && profileNewHolder.progressDialog.isShowing())
            profileNewHolder.progressDialog.dismiss();

        // new String(byte[]) uses the platform default charset.
        String rawResponse = new String(response.data);
        String decryptedResponse = AppUtils.decode(rawResponse);
        // A null from decode is the only route into the Crashlytics branch below.
        if (decryptedResponse != null) {
            if (decryptedResponse.equals(TransactionCodes.TRANSACTION_INVALID_REQUEST.toString()) || decryptedResponse.equals(TransactionCodes.TRANSACTION_RAZOR_RSA_ERROR.toString())) {
                AppUtils.showMessage(profileNewHolder.profileNew, MessageType.ERROR, profileNewHolder.profileNew.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(TransactionCodes.TRANSACTION_SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showMessage(profileNewHolder.profileNew, MessageType.ERROR, profileNewHolder.profileNew.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(TransactionCodes.ACTION_FOR_FORCE_LOGOUT.toString())) {
                // Only EnterPIN is started; this screen is not finished here and logout is not
                // called.
                Intent intent = new Intent(profileNewHolder.profileNew, EnterPIN.class);
                profileNewHolder.profileNew.startActivity(intent);
            } else if (decryptedResponse.equals(TransactionCodes.TRANSACTION_UNAUTHORIZED.toString())) {
                // Unlike the force-logout code, this and the deactivated-account code show a
                // message and then call AppUtils.logout.
                AppUtils.showMessage(profileNewHolder.profileNew, MessageType.ERROR, profileNewHolder.profileNew.getResources().getString(R.string.invalid_password));
                AppUtils.logout(profileNewHolder.profileNew);
            } else if (decryptedResponse.equals(TransactionCodes.ACTION_FOR_DEACTIVATED_ACCOUNT.toString())) {
                AppUtils.showMessage(profileNewHolder.profileNew, MessageType.ERROR, profileNewHolder.profileNew.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(profileNewHolder.profileNew);
            } else {
                try {
                    // Non-JSON text, or a missing "status" or "error" key, throws here and lands
                    // in the catch, which shows no_response.
                    JSONObject object = new JSONObject(decryptedResponse);
                    // status is read before the error array is checked, so a reply carrying errors
                    // still needs a status key.
                    String status = object.getString("status");
                    JSONArray msgArray = object.getJSONArray("error");
                    if (msgArray.length() > 0) {
                        StringBuilder message = new StringBuilder();
                        // Each error entry is appended as its raw JSON text, one per line; two
                        // entries give "{...}\n{...}".
                        for(int i = 0; i < msgArray.length(); i++) {
                            if(i > 0)
                                message.append("\n");

                            object = msgArray.getJSONObject(i);
                            message.append(object.toString());
                        }

                        // One dialog listing all collected errors
                        AppCompatActivity activity = profileNewHolder.profileNew;
                        String title = activity.getResources().getString(R.string.error);
                        String messageText = message.toString();
                        String positiveButtonText = profileNewHolder.profileNew.getResources().getString(R.string.ok);
                        // Both buttons get listeners that only dismiss the dialog, so OK and
                        // Cancel act alike; the handler passed in is ignored by their
                        // constructors.
                        AbstractDialog.OnClickListener positiveListener = new ProfileNewErrorDismissB(this);
                        DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveListener);
                        String negativeButtonText = profileNewHolder.profileNew.getResources().getString(R.string.cancel);
                        AbstractDialog.OnClickListener negativeListener = new ProfileNewErrorDismissA(this);
                        DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeListener);
                        MaterialDialog dialog = new MaterialDialog(activity, title, messageText, false,
                                positiveButton, negativeButton, -111, null);
                        dialog.show();
                    } else {
                        // Only a SUCCESS status counts; any other status shows
                        // profile_update_failed.
                        if (status.equals(TransactionCodes.SUCCESS.toString())) {
                            // Runs only when the error array is empty and status equals SUCCESS;
                            // the activity fills all three of CustomerDetailsFetcher's first
                            // arguments.
                            new CustomerDetailsFetcher(profileNewHolder.profileNew, profileNewHolder.profileNew, profileNewHolder.profileNew, false).fetch();
                            // requestPending decides the ending: a pending request is submitted
                            // and the screen stays open, otherwise a success message is shown and
                            // the activity finishes.
                            if (profileNewHolder.profileNew.requestPending) {
                                HashMap<String, String> params = new HashMap<>();
                                // The request_type key is left plain while its value is encoded
                                // with AppUtils.encode.
                                params.put("request_type", AppUtils.encode(profileNewHolder.profileNew.requestType.toString()));
                                new TransferRequest(profileNewHolder.profileNew, profileNewHolder.profileNew, params, profileNewHolder.profileNew, true).submit();
                            } else {
                                AppUtils.showMessage(profileNewHolder.profileNew, MessageType.SUCCESS, profileNewHolder.profileNew.getResources().getString(R.string.profile_updated_successfully));
                                profileNewHolder.profileNew.finish();
                            }
                        } else {
                            AppUtils.showMessage(profileNewHolder.profileNew, MessageType.FAILURE, profileNewHolder.profileNew.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the JSON branch, not only JSONException, ends here with the
                    // no_response message.
                    e.printStackTrace();
                    AppUtils.showMessage(profileNewHolder.profileNew, MessageType.ERROR, profileNewHolder.profileNew.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The endpoint and the raw undecrypted body are handed to Crashlytics ahead of the "Decryption
            // Error" exception.
            FirebaseCrashlytics.getInstance().log(ApiEndpoints.PROFILE_ENDPOINT);
            FirebaseCrashlytics.getInstance().log(rawResponse);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            // The generic error_msg dialog uses the same two dismiss-only buttons as the
            // error-array dialog.
            AppCompatActivity activity = profileNewHolder.profileNew;
            String title = activity.getResources().getString(R.string.error);
            String message = profileNewHolder.profileNew.getResources().getString(R.string.error_msg);
            String positiveButtonText = profileNewHolder.profileNew.getResources().getString(R.string.ok);
            AbstractDialog.OnClickListener positiveListener = new ProfileNewErrorDismissD(this);
            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveListener);
            String negativeButtonText = profileNewHolder.profileNew.getResources().getString(R.string.cancel);
            AbstractDialog.OnClickListener negativeListener = new ProfileNewErrorDismissC(this);
            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeListener);
            MaterialDialog dialog = new MaterialDialog(activity, title, message, false,
                    positiveButton, negativeButton, -111, null);
            dialog.show();
        }
    }
}
