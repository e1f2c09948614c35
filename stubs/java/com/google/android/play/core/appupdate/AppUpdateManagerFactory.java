/*
 * Stand-in for Play Core's update manager factory. The store is not rebuilt: the manager answers
 * that no update is available unless a test's own call (setUpdateAvailable) says one is, and an
 * update's download finishes only when a test calls finishDownload. completeUpdate installs it,
 * after which none is available.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManagerFactory {
    private static boolean updateAvailable;
    private static final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    /** For tests: whether the store has an update for the app. */
    public static synchronized void setUpdateAvailable(boolean available) {
        updateAvailable = available;
        listeners.clear();
    }

    public static synchronized boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /** For tests: the update's download finished (install status 11); the listeners hear it. */
    public static synchronized void finishDownload() {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(11, 1, 1));
        }
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return Tasks.forResult(new AppUpdateInfo(isUpdateAvailable()
                        ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                synchronized (AppUpdateManagerFactory.class) {
                    listeners.add(listener);
                }
            }

            @Override
            public void completeUpdate() {
                setUpdateAvailable(false);
            }
        };
    }
}
