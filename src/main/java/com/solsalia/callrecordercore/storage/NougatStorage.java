/*
 * Provider made by create() that hands RecordingUtils' default audio source to StorageProvider, so
 * its StorageInfo stores that source.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;

import com.solsalia.callrecordercore.RecordingUtils;

public class NougatStorage extends StorageProvider {

    NougatStorage(Context context) {
        super(context, RecordingUtils.getDefaultAudioSource());
    }

    public static StorageProvider create(Context context) {
        return new NougatStorage(context);
    }
}
