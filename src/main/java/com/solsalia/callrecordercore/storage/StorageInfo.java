/*
 * Writes first-time audio defaults through configure(), which works on the default shared
 * preferences of the context and audio source that StorageProvider passes in.
 */
package com.solsalia.callrecordercore.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * The recorder's audio configuration stored in the preferences, in the plain key set or in the
 * "_presets" set (automatic configuration), as RecordingUtils reads it.
 */
public class StorageInfo {
    private final Context context;
    private final int audioSource;

    StorageInfo(Context context, int audioSource) {
        this.context = context;
        this.audioSource = audioSource;
    }

    /**
     * Stores the audio method and this Android version's audio source in the chosen key set,
     * unless that set already has them, so a user's choice stays. Returns true when it stored them.
     */
    public boolean configure(int audioMethod, boolean presets) {
        String suffix = presets ? "_presets" : "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the method key is checked: if it exists, neither key is written, even when the
        // source key is missing.
        if (prefs.contains("audio_method" + suffix))
            return false;
        // Example: presets true writes audio_method_presets and audio_source_presets, both as
        // strings; apply() writes to disk in the background.
        prefs.edit().putString("audio_method" + suffix, String.valueOf(audioMethod))
                .putString("audio_source" + suffix, String.valueOf(audioSource)).apply();
        return true;
    }
}
