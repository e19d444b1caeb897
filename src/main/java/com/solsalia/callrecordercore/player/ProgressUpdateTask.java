/*
 * Copies the shared playback position into the seek bar and elapsed-time label; the progress loop
 * posts it to the main-thread handler on each tick.
 */
package com.solsalia.callrecordercore.player;

import com.solsalia.callrecordercore.RecordingUtils;

class ProgressUpdateTask implements Runnable {
    final SimplePlayerActivity activity;

    ProgressUpdateTask(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.seekBar.setProgress(SimplePlayerActivity.position);
        activity.progressText.setText(RecordingUtils.formatDuration(SimplePlayerActivity.position));
    }
}
