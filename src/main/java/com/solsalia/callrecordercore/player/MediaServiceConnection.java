/*
 * Hooks the player service to the activity. It sets the activity's serviceBound flag under
 * serviceLock, and the service's player then receives the file and the first playback request.
 */
package com.solsalia.callrecordercore.player;

import android.content.ComponentName;
import android.os.IBinder;

import com.solsalia.audioservice.PlayerServiceConnection;

/**
 * On connect it marks the service bound, hands the player the activity's file and lets the
 * activity start its first automatic playback.
 */
class MediaServiceConnection extends PlayerServiceConnection {

    final AdvancedPlayerActivity activity;

    MediaServiceConnection(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The superclass call must come first, because getPlayer needs the connected service.
        super.onServiceConnected(name, service);
        synchronized (activity.serviceLock) {
            activity.serviceBound = true;
        }
        // The data source is set before resumePlayback, which plays from it.
        getPlayer().setDataSource(activity.filePath);
        activity.resumePlayback();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared on disconnect. The player reference is left to the superclass.
        synchronized (activity.serviceLock) {
            activity.serviceBound = false;
        }
    }
}
