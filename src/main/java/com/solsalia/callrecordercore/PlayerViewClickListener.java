/*
 * Passes false to playRecording, the counterpart of PlayClickListener, which passes true.
 */
package com.solsalia.callrecordercore;

import android.view.View;

/**
 * A tap on the player area outside the button opens the file in an external player.
 */
class PlayerViewClickListener implements View.OnClickListener {

    final RecordingDetailsActivity activity;

    PlayerViewClickListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playRecording(false);
    }
}
