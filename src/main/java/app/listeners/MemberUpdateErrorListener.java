/*
 * Volley error callback for the member edit request; it reads the progress dialog and the
 * EditMember activity from the RequestHost it holds.
 */
package app.listeners;

import com.fennotro.other_services.EditMember;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.ApiEndpoints;
import app.network.errors.ErrorHelper;

/**
 * Clears the progress dialog, then passes the failure to ErrorHelper tagged with the edit
 * endpoint.
 */
public class MemberUpdateErrorListener implements Response.ErrorListener {
    public final EditMember.RequestHost host;

    public MemberUpdateErrorListener(EditMember.RequestHost host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismisses only when the dialog exists and is still showing.
        if (host.progressDialog != null) {
            if (host.progressDialog.isShowing())
                host.progressDialog.dismiss();
        }
        ErrorHelper.showError(host.editMember, error, ApiEndpoints.EDIT_MEMBER);
    }
}
