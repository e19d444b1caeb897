package com.solsalia.callrecordercore.player;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Runs on the UI thread when the player stops (state 0): the bar and label rewind, the play icon
 * returns and the options button hides, since the cut point is gone.
 */
class StoppedUiUpdater implements Runnable {
    final AdvancedPlayerActivity activity;

    StoppedUiUpdater(AdvancedPlayerActivity activity) {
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
