/*
 * Copies one progress event into the seek bar and the time labels.
 */
package com.solsalia.callrecordercore.player;

import com.solsalia.audioservice.api.PlaybackProgress;
import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Runs on the UI thread for each progress event. The seek bar counts seconds (the unit of the
 * player's seekTo); the labels show the position (seconds) and the duration (milliseconds).
 */
class ProgressUiUpdater implements Runnable {
    final AdvancedPlayerActivity activity;
    final PlaybackProgress progress;

    ProgressUiUpdater(AdvancedPlayerActivity activity, PlaybackProgress progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The maximum is set before the progress so that the new position is not clamped by the
        // old maximum. Integer division drops the last partial second: 125400 ms gives a maximum
        // of 125.
        activity.seekBar.setMax((int) (progress.getDuration() / 1000));
        activity.seekBar.setProgress(progress.getPosition());
        // The position, in seconds, is multiplied by 1000 for formatDuration, so position 62 is
        // shown as 62000 ms.
        activity.callProgressView.setText(RecordingUtils.formatDuration(progress.getPosition() * 1000L));
        activity.durationView.setText(RecordingUtils.formatDuration(progress.getDuration()));
    }
}
