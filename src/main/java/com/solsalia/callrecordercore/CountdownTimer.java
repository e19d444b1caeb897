/*
 * onTick is empty, so the tick interval has no visible effect. Only onFinish matters, and it posts
 * message 0 through the screen's handler, which then sets the flag.
 */
package com.solsalia.callrecordercore;

import android.os.CountDownTimer;

/**
 * The countdown after a call; when it runs out it tells the screen's handler.
 */
class CountdownTimer extends CountDownTimer {

    final RecordingDetailsActivity activity;

    CountdownTimer(RecordingDetailsActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.handler.sendEmptyMessage(0);
    }
}
