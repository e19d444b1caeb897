/*
 * Provider whose StorageInfo stores RecordingUtils' default audio source; callers build it through
 * create(), as the constructor is package-private.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;

import com.solsalia.callrecordercore.RecordingUtils;

public class HoneycombStorage extends StorageProvider {

    HoneycombStorage(Context context) {
        super(context, RecordingUtils.getDefaultAudioSource());
    }

    public static StorageProvider create(Context context) {
        return new HoneycombStorage(context);
    }
}
