/*
 * Handles the server reply to the member edit request, after first closing the progress dialog
 * held in the RequestHost. The byte body is turned into a String and decoded with AppUtils.decode;
 * a null result is logged to Crashlytics and shown in a generic error dialog. Otherwise the text
 * is checked in order against transaction codes for invalid request, failure, forced PIN entry,
 * unauthorized and deactivated. Only if none of these matches is it parsed as JSON holding a
 * status and an error list.
 */
package app.listeners;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EditMember;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.TransactionCodes;

import com.shreyaspatil.MaterialDialog.MaterialDialog;
import com.shreyaspatil.MaterialDialog.model.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberUpdateResponseListener implements Response.Listener<NetworkResponse> {
    public final EditMember.RequestHost host;

    public MemberUpdateResponseListener(EditMember.RequestHost host) {
        this.host = host;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (host.progressDialog != null && host.progressDialog.isShowing())
            host.progressDialog.dismiss();
        // new String(byte[]) decodes the bytes with the platform default charset.
        String rawResponse = new String(response.data);
        String decryptedResponse = AppUtils.decode(rawResponse);
        if (decryptedResponse != null) {
            // Both the invalid-request code and the RSA error code lead to the same
            // invalid_request message.
            if (decryptedResponse.equals(TransactionCodes.TRANSACTION_INVALID_REQUEST.toString()) || decryptedResponse.equals(TransactionCodes.TRANSACTION_RAZOR_RSA_ERROR.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(TransactionCodes.TRANSACTION_SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(TransactionCodes.ACTION_FOR_FORCE_LOGOUT.toString())) {
                // The forced-logout code opens EnterPIN without finishing this screen.
                Intent enterPIN = new Intent(host.editMember, EnterPIN.class);
                host.editMember.startActivity(enterPIN);
            } else if (decryptedResponse.equals(TransactionCodes.TRANSACTION_UNAUTHORIZED.toString())) {
                // Unauthorized and deactivated replies show their message and then call
                // AppUtils.logout.
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.invalid_password));
                AppUtils.logout(host.editMember);
            } else if (decryptedResponse.equals(TransactionCodes.ACTION_FOR_DEACTIVATED_ACCOUNT.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(host.editMember);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(decryptedResponse);
                    // status is read before the error list, so a body missing either key throws
                    // JSONException and ends in the no_response message.
                    String status = jsonObject.getString("status");
                    JSONArray errArray = jsonObject.getJSONArray("error");
                    if (errArray.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();
                        // Each error entry is added as its raw JSON text, one per line:
                        // [{"a":"b"},{"c":"d"}] becomes {"a":"b"} and {"c":"d"} joined by a
                        // newline.
                        for (int i = 0; i < errArray.length(); i++) {
                            if (i > 0) {
                                errorMsg.append("\n");
                            }
                            errorMsg.append(errArray.getJSONObject(i).toString());
                        }
                        // Both the OK and the Cancel button only dismiss the dialog, so the user
                        // stays on the edit screen.
                        MaterialDialog dialog = new MaterialDialog(host.editMember, host.editMember.getResources().getString(R.string.error), errorMsg.toString(), false,
                                new DialogButton(host.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ErrorDismissListenerTwo(this)),
                                new DialogButton(host.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorDismissListenerOne(this)),
                                -111, null);
                        dialog.show();
                    } else {
                        // With an empty error list, only the approved and transfer-failed statuses
                        // give feedback, and any other status shows nothing; approval also
                        // finishes the activity.
                        if (status.equals(TransactionCodes.TRANSACTION_APPROVED.toString())) {
                            AppUtils.showMessage(host.editMember, MessageType.SUCCESS, host.editMember.getResources().getString(R.string.member_updated_successfully));
                            host.editMember.finish();
                        } else if (status.equals(TransactionCodes.TRANSFER_FAILED.toString())) {
                            AppUtils.showMessage(host.editMember, MessageType.WARNING, host.editMember.getResources().getString(R.string.failed_to_update_member));
                        }
                    }
                } catch (Exception e) {
                    // The catch covers JSON errors and anything thrown while building or showing
                    // the error dialog, and reports all of them as no_response.
                    e.printStackTrace();
                    AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Endpoint and raw body are passed to Crashlytics before the exception, so they accompany the
            // decryption error.
            FirebaseCrashlytics.getInstance().log(ApiEndpoints.EDIT_MEMBER);
            FirebaseCrashlytics.getInstance().log(rawResponse);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // Shown after the Crashlytics calls; both buttons just close it.
            MaterialDialog dialog = new MaterialDialog(host.editMember, host.editMember.getResources().getString(R.string.error), host.editMember.getResources().getString(R.string.error_msg), false,
                    new DialogButton(host.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ErrorDismissListenerFour(this)),
                    new DialogButton(host.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorDismissListenerThree(this)),
                    -111, null);
            dialog.show();
        }
    }
}
