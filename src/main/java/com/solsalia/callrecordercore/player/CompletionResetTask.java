/*
 * Puts the player screen back in its finished state once playback completes: the seek bar and
 * elapsed time show the shared position, the play icon returns, the options button hides, and the
 * screen may sleep again.
 */
package com.solsalia.callrecordercore.player;

import android.view.View;

import com.solsalia.callrecordercore.RecordingUtils;
import com.with.recordercalling.R;

class CompletionResetTask implements Runnable {
    final SimplePlayerActivity activity;

    CompletionResetTask(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.seekBar.setProgress(SimplePlayerActivity.position);
        activity.progressText.setText(RecordingUtils.formatDuration(SimplePlayerActivity.position));
        activity.playButton.setImageResource(activity.playIcon);
        activity.optionsButton.setVisibility(View.INVISIBLE);
        // Lets the screen turn off again, since nothing is playing.
        activity.findViewById(R.id.viewPlayer).setKeepScreenOn(false);
    }
}
