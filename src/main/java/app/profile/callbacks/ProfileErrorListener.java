/*
 * Volley error callback for the Profile upload task: it closes the task's progress dialog if it
 * exists and is showing, then passes the Profile activity, the error and the profile endpoint to
 * ErrorHelper for display.
 */
package app.profile.callbacks;

import com.fennotro.profile.Profile;

import app.network.errors.ErrorHelper;
import app.core.ApiEndpoints;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ProfileErrorListener implements Response.ErrorListener {
    public final Profile.ProfileTask profileHolder;

    public ProfileErrorListener(Profile.ProfileTask profileHolder) {
        this.profileHolder = profileHolder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (profileHolder.progressDialog != null && profileHolder.progressDialog.isShowing())
            profileHolder.progressDialog.dismiss();
        ErrorHelper.showError(profileHolder.profile, error, ApiEndpoints.PROFILE_ENDPOINT);
    }
}
