/*
 * Toggles playback when the play button is tapped. If no player exists or it is not playing, the
 * handler shows the pause icon, keeps the screen on, and resumes from the shared static position,
 * building a new player when needed. Otherwise it shows the play icon, may reveal the
 * cut-and-share options, and pauses.
 */
package com.solsalia.callrecordercore.player;

import android.util.Log;
import android.view.View;

import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.ShareLauncher;
import com.with.recordercalling.R;

class PlayPauseClickListener implements View.OnClickListener {
    final SimplePlayerActivity activity;

    PlayPauseClickListener(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null player counts as stopped, so a tap after onPause has released the player starts
        // playback again.
        if (activity.mediaPlayer == null || !activity.mediaPlayer.isPlaying()) {
            activity.playButton.setImageResource(activity.pauseIcon);
            // The cut-and-share options stay hidden while audio plays.
            activity.optionsButton.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.viewPlayer).setKeepScreenOn(true);
            if (activity.mediaPlayer != null) {
                try {
                    // Seeks first so playback resumes where the seek bar or the last progress tick
                    // left the shared position.
                    activity.mediaPlayer.seekTo(SimplePlayerActivity.position);
                    activity.mediaPlayer.start();
                } catch (IllegalStateException exception) {
                    // The player is in a bad state: drop it and start a fresh one
                    activity.mediaPlayer.release();
                    activity.mediaPlayer = null;
                    activity.startPlayback();
                }
            } else {
                // startPlayback also seeks to the stored position when it is non-zero, so resuming
                // works without an existing player too.
                activity.startPlayback();
            }
        } else {
            activity.playButton.setImageResource(activity.playIcon);
            // The options only appear while paused, and only when the setting allows it and the
            // file type is accepted for sharing.
            if (Settings2.isCutAndShareEnabled(activity) && ShareLauncher.isSupportedAudioFile(activity.filePath)) {
                activity.optionsButton.setVisibility(View.VISIBLE);
            }

            activity.findViewById(R.id.viewPlayer).setKeepScreenOn(false);
            try {
                // The UI has already switched to paused, so a failed pause is only logged.
                activity.mediaPlayer.pause();
            } catch (IllegalStateException exception) {
                Log.d("PlayerActivity", "Pause Failed", exception);
            }
        }
    }
}
