/*
 * The message content is ignored: any message sent to this handler, such as the empty one from
 * CountdownTimer.onFinish, sets the screen's finishOnPause flag.
 */
package com.solsalia.callrecordercore;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the end of the countdown: from then on, leaving the screen closes it.
 */
class CountdownHandler extends Handler {

    final RecordingDetailsActivity activity;

    CountdownHandler(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.finishOnPause = true;
    }
}
