package com.solsalia.callrecordercore.player;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Runs on the UI thread when playback finished or failed (states 1 and 2): the same reset as a
 * stop.
 */
class FinishedUiUpdater implements Runnable {
    final AdvancedPlayerActivity activity;

    FinishedUiUpdater(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.seekBar.setProgress(0);
        activity.callProgressView.setText(RecordingUtils.formatDuration(0L));
        activity.playButton.setImageResource(activity.playIconRes);
        activity.optionsButton.setVisibility(4);
    }
}
