/*
 * Resets position to zero and shows the duration and title once a file is loaded. It touches
 * views, so it runs on the UI thread.
 */
package com.solsalia.callrecordercore.player;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Runs on the UI thread when the player has loaded a file (state 3): the bar and label start at 0
 * and the title and known duration are shown.
 */
class FileStartedUiUpdater implements Runnable {
    final AdvancedPlayerActivity activity;

    FileStartedUiUpdater(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.seekBar.setProgress(0);
        activity.callProgressView.setText(RecordingUtils.formatDuration(0L));
        // activity.duration is in milliseconds, the unit formatDuration expects.
        activity.durationView.setText(RecordingUtils.formatDuration(activity.duration));
        activity.updateTitle();
    }
}
