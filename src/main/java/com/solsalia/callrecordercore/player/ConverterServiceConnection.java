/*
 * Stores ConverterService's local binder in SimplePlayerActivity.converterBinder when a bind
 * succeeds and sets it to null on disconnect, so code reading that field after a disconnect finds
 * null rather than a dead binder.
 */
package com.solsalia.callrecordercore.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solsalia.audioservice.coverter.ConverterService;

class ConverterServiceConnection implements ServiceConnection {

    final SimplePlayerActivity activity;

    ConverterServiceConnection(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a same-process bind, where the service hands back its
        // LocalBinder.
        activity.converterBinder = (ConverterService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.converterBinder = null;
    }

}
