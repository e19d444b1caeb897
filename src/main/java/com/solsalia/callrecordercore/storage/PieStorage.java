/*
 * create() returns a provider whose StorageInfo stores the default audio source from
 * RecordingUtils, the same source NougatStorage uses.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;

import com.solsalia.callrecordercore.RecordingUtils;

public class PieStorage extends StorageProvider {

    PieStorage(Context context) {
        super(context, RecordingUtils.getDefaultAudioSource());
    }

    public static StorageProvider create(Context context) {
        return new PieStorage(context);
    }
}
