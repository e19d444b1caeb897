/*
 * Passes true to playRecording, whereas PlayerViewClickListener passes false.
 */
package com.solsalia.callrecordercore;

import android.view.View;

/**
 * The play button always opens the internal player.
 */
class PlayClickListener implements View.OnClickListener {

    final RecordingDetailsActivity activity;

    PlayClickListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playRecording(true);
    }
}
