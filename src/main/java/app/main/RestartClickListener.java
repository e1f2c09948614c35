/*
 * Click handler that asks HomeActivity's update manager to complete an update that has already
 * been downloaded, and does nothing while that manager is still null.
 */
package app.main;

import android.view.View;

import com.fennotro.HomeActivity;

/**
 * RESTART on the update-downloaded snackbar: installs the downloaded update.
 */
public class RestartClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public RestartClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.appUpdateManager != null) {
            activity.appUpdateManager.completeUpdate();
        }
    }
}
