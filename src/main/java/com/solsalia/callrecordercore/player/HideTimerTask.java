/*
 * Closes the loudness dialog when the hide delay ends. It hops from the Timer thread to the UI
 * thread.
 */
package com.solsalia.callrecordercore.player;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread when the hide delay ends, and closes the dialog on the UI thread if
 * it is still shown.
 */
class HideTimerTask extends TimerTask {
    final LoudnessPlayerDialog dialog;

    HideTimerTask(LoudnessPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // getActivity is null once the dialog is detached, and then nothing is posted.
        Activity activity = dialog.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The check is repeated on the UI thread because the dialog may have closed after
                // the task was posted. Dismissing with state loss avoids an exception when state
                // has already been saved.
                if (dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
            });
        }
    }
}
