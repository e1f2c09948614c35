/*
 * Stand-in for Play Core's listener of install state updates.
 */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
