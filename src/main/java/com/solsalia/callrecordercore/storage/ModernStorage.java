/*
 * Provider built through create() whose StorageInfo stores the MediaRecorder voice-communication
 * source instead of RecordingUtils' default, unlike the other providers here.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * From Android 9 apps cannot capture the call stream (VOICE_CALL), so the voice-communication
 * source is stored.
 */
public class ModernStorage extends StorageProvider {

    ModernStorage(Context context) {
        super(context, MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    public static StorageProvider create(Context context) {
        return new ModernStorage(context);
    }
}
