/*
 * Stand-in for Play Core's in-app update manager (the Play Store is a host service that is not
 * rebuilt here). Only the members the app calls.
 */
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();

    void registerListener(InstallStateUpdatedListener listener);

    void completeUpdate();
}
