/*
 * Provider made by create() that passes RecordingUtils' default audio source on to StorageProvider
 * and configures nothing else itself.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;

import com.solsalia.callrecordercore.RecordingUtils;

public class PreGingerbreadStorage extends StorageProvider {

    PreGingerbreadStorage(Context context) {
        super(context, RecordingUtils.getDefaultAudioSource());
    }

    public static StorageProvider create(Context context) {
        return new PreGingerbreadStorage(context);
    }
}
