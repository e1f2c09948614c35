/*
 * Stand-in for Play Core's in-app update manager (the Play Store is a host service that is not
 * rebuilt here). Only the member the app calls.
 */
package com.google.android.play.core.appupdate;

public interface AppUpdateManager {
    void completeUpdate();
}
