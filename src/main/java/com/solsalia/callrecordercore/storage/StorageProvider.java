/*
 * Holds a context and an audio source fixed by each subclass; getStorageInfo() returns a new
 * StorageInfo carrying both on every call.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;

/**
 * Where the recorder's audio configuration for one range of Android versions comes from.
 * RecordingUtils picks the provider by SDK level.
 */
public abstract class StorageProvider {
    private final Context context;
    private final int audioSource;

    StorageProvider(Context context, int audioSource) {
        this.context = context;
        this.audioSource = audioSource;
    }

    public StorageInfo getStorageInfo() {
        return new StorageInfo(context, audioSource);
    }
}
