/*
 * The cast in onServiceConnected assumes the bound service hands back a
 * ConverterService.LocalBinder. Code that reads converterBinder must allow for null, both before
 * the connection is made and after a disconnect.
 */
package com.solsalia.callrecordercore;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solsalia.audioservice.coverter.ConverterService;

/**
 * Keeps the converter binder on the details screen while bound; null after a disconnect.
 */
class ConverterConnection2 implements ServiceConnection {

    final RecordingDetailsActivity activity;

    ConverterConnection2(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.converterBinder = (ConverterService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.converterBinder = null;
    }
}
