/*
 * Shows the pause icon when playback starts and may show the cut-and-share button. It touches
 * views, so it runs on the UI thread.
 */
package com.solsalia.callrecordercore.player;

import android.view.View;

import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.ShareLauncher;

/**
 * Runs on the UI thread when playback starts (state 4): the pause icon shows, and the
 * cut-and-share options button shows when cut-and-share is on and the file type is supported (the
 * cut point is the playing position).
 */
class StartedUiUpdater implements Runnable {
    final AdvancedPlayerActivity activity;

    StartedUiUpdater(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playButton.setImageResource(activity.pauseIconRes);
        // Both checks must pass. Otherwise the button is left as it is, which after a completion
        // or stop reset is hidden.
        if (Settings2.isCutAndShareEnabled(activity) && ShareLauncher.isSupportedAudioFile(activity.filePath)) {
            activity.optionsButton.setVisibility(View.VISIBLE);
        }
    }
}
