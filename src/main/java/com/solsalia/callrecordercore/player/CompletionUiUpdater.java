/*
 * Resets the player screen to its idle look. It touches views, so it must be posted to the UI
 * thread. FinishedUiUpdater and StoppedUiUpdater reuse this run unchanged.
 */
package com.solsalia.callrecordercore.player;

import android.view.View;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Runs on the UI thread when playback completes: the bar and label rewind, the play icon returns
 * and the options button hides.
 */
class CompletionUiUpdater implements Runnable {
    final AdvancedPlayerActivity activity;

    CompletionUiUpdater(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.seekBar.setProgress(0);
        // formatDuration takes milliseconds, as ProgressUiUpdater's conversion shows, so 0L is the
        // start.
        activity.callProgressView.setText(RecordingUtils.formatDuration(0L));
        activity.playButton.setImageResource(activity.playIconRes);
        activity.optionsButton.setVisibility(View.INVISIBLE);
    }
}
