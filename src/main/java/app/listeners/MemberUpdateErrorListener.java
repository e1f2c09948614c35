package app.listeners;

import com.fennotro.other_services.EditMember;

import e.b.b.p;
import e.b.b.t;
import app.core.ApiEndpoints;
import errors.handling.RequestErrorHandler;

/**
 * Clears the progress dialog, then passes the failure to RequestErrorHandler tagged with the edit
 * endpoint.
 */
public class MemberUpdateErrorListener implements p.a_2 {
    public final EditMember.RequestHost host;

    public MemberUpdateErrorListener(EditMember.RequestHost host) {
        this.host = host;
    }

    @Override
    public void a(t error) {
        // progressDialog may be null here, so it is checked before isShowing.
        if (host.progressDialog != null) {
            if (host.progressDialog.isShowing())
                host.progressDialog.dismiss();
        }
        RequestErrorHandler.handleError(host.editMember, error, ApiEndpoints.EDIT_MEMBER);
    }
}
