package app.core;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Completion of the Remote Config fetch started at launch; a failed fetch is reported, and the
 * defaults stay in force.
 */
public class RemoteConfigListener implements OnCompleteListener<Boolean> {
    public Activity activity;

    public RemoteConfigListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        if (!task.isSuccessful() && task.getException() != null) {
            FirebaseCrashlytics.getInstance().recordException(task.getException());
        }
    }
}
