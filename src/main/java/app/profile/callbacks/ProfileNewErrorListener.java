/*
 * Volley error callback for the ProfileNew task: it closes the progress dialog when present and
 * showing, then has ErrorHelper report the failure on the ProfileNew activity, labelled with the
 * same profile endpoint the Profile screen uses.
 */
package app.profile.callbacks;

import com.fennotro.profile.ProfileNew;

import app.network.errors.ErrorHelper;
import app.core.ApiEndpoints;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ProfileNewErrorListener implements Response.ErrorListener {
    public final ProfileNew.ProfileNewTask profileNewHolder;

    public ProfileNewErrorListener(ProfileNew.ProfileNewTask profileNewHolder) {
        this.profileNewHolder = profileNewHolder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (profileNewHolder.progressDialog != null && profileNewHolder.progressDialog.isShowing())
            profileNewHolder.progressDialog.dismiss();
        ErrorHelper.showError(profileNewHolder.profileNew, error, ApiEndpoints.PROFILE_ENDPOINT);
    }
}
