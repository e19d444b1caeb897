/*
 * As a Runnable it can be posted to the UI thread after errorDialog has been filled. The
 * isFinishing check is made when it runs, not when it is posted.
 */
package com.solsalia.callrecordercore;

/**
 * Shows the error dialog, whose title and message are already set, unless the screen is closing.
 */
class ErrorShowRunnable implements Runnable {

    final RecordingDetailsActivity activity;

    ErrorShowRunnable(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing())
            activity.errorDialog.show();
    }
}
