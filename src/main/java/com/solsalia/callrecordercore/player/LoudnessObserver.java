/*
 * Resets the stored boost mode when the music volume leaves its maximum. onChange runs on the
 * thread of the Handler passed to the constructor.
 */
package com.solsalia.callrecordercore.player;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Watches the system settings while the loudness dialog is open. The boost applies only from full
 * volume, so when the music stream drops below its maximum the boost mode returns to 0, as a
 * volume-down key does in the player.
 */
class LoudnessObserver extends ContentObserver {
    final Context context;

    LoudnessObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // For example, with a maximum of 15, a current volume of 14 sets mode 0, while 15 leaves
        // it unchanged. Only the stored mode is reset; the running player is not called.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            RecordingUtils.setMode(0);
        }
    }
}
