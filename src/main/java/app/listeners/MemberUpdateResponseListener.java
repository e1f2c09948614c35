package app.listeners;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.m2recharge.R;
import com.fennotro.other_services.EditMember;

import e.b.b.j_2;
import e.b.b.p;
import app.core.ApiEndpoints;
import app.core.AppUtils;
import app.core.MessageType;
import app.core.TransactionCodes;

import e.r.a.d_2;
import e.r.a.g.a_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the edit-member reply: bare code strings first, then a JSON body with "status" and
 * "error".
 */
public class MemberUpdateResponseListener implements p.b_2 {
    public final EditMember.RequestHost host;

    public MemberUpdateResponseListener(EditMember.RequestHost host) {
        this.host = host;
    }

    @Override
    public void a(Object response) {
        j_2 networkResponse = (j_2) response;
        // Dismissed before any branch, so the progress dialog never stays up over a message,
        // dialog or new screen.
        if (host.progressDialog != null && host.progressDialog.isShowing())
            host.progressDialog.dismiss();
        String raw_response = new String(networkResponse.d);
        String response_string = AppUtils.decrypt(raw_response);
        // A null result means the body could not be decrypted; that case is handled in the else
        // branch below.
        if (response_string != null) {
            // Bare codes are checked before JSON parsing; otherwise new JSONObject would throw and
            // they would be reported as no_response.
            if (response_string.equals(TransactionCodes.TRANSACTION_INVALID_REQUEST.toString()) || response_string.equals(TransactionCodes.TRANSACTION_RAZOR_RSA_ERROR.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.invalid_request));
            } else if (response_string.equals(TransactionCodes.TRANSACTION_SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.something_went_wrong));
            } else if (response_string.equals(TransactionCodes.ACTION_FOR_FORCE_LOGOUT.toString())) {
                // Opens EnterPIN without finishing this screen.
                Intent enterPIN = new Intent(host.editMember, EnterPIN.class);
                host.editMember.startActivity(enterPIN);
            } else if (response_string.equals(TransactionCodes.TRANSACTION_UNAUTHORIZED.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.invalid_password));
                // Both unauthorized and deactivated show their message before logging out.
                AppUtils.logout(host.editMember);
            } else if (response_string.equals(TransactionCodes.ACTION_FOR_DEACTIVATED_ACCOUNT.toString())) {
                AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(host.editMember);
            } else {
                try {
                    // A missing "status" or "error" key throws into the catch and shows
                    // no_response, even when errors exist.
                    JSONObject jsonObject = new JSONObject(response_string);
                    String status = jsonObject.getString("status");
                    JSONArray errArray = jsonObject.getJSONArray("error");
                    // Any non-empty error array takes precedence over status. Each entry is an
                    // object's JSON text, one per line.
                    if (errArray.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();
                        for (int i = 0; i < errArray.length(); i++) {
                            if (i > 0) {
                                errorMsg.append("\n");
                            }
                            errorMsg.append(errArray.getJSONObject(i).toString());
                        }
                        d_2 show = new d_2(host.editMember, host.editMember.getResources().getString(R.string.error), errorMsg.toString(), false,
                                new a_2(host.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ErrorDismissListenerTwo(this)),
                                new a_2(host.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorDismissListenerOne(this)),
                                -111, null);
                        show.b();
                    } else {
                        // A status other than approved or failed shows nothing and leaves the
                        // screen open.
                        if (status.equals(TransactionCodes.TRANSACTION_APPROVED.toString())) {
                            AppUtils.showMessage(host.editMember, MessageType.SUCCESS, host.editMember.getResources().getString(R.string.member_updated_successfully));
                            // Only a successful update closes the edit screen.
                            host.editMember.finish();
                        } else if (status.equals(TransactionCodes.TRANSFER_FAILED.toString())) {
                            AppUtils.showMessage(host.editMember, MessageType.WARNING, host.editMember.getResources().getString(R.string.failed_to_update_member));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(host.editMember, MessageType.ERROR, host.editMember.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Endpoint and raw body are passed to e_2 before the exception, so they accompany the
            // decryption error.
            e.j.d.r.e_2.a().b(ApiEndpoints.EDIT_MEMBER);
            e.j.d.r.e_2.a().b(raw_response);
            e.j.d.r.e_2.a().c(new RuntimeException("Decryption Error"));
            d_2 show = new d_2(host.editMember, host.editMember.getResources().getString(R.string.error), host.editMember.getResources().getString(R.string.error_msg), false,
                    new a_2(host.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ErrorDismissListenerFour(this)),
                    new a_2(host.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorDismissListenerThree(this)),
                    -111, null);
            show.b();
        }
    }
}
