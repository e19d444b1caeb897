/*
 * When run, shows a long toast with the no_external_player text. Toast.makeText needs a thread
 * with a Looper, so run it on the UI thread.
 */
package com.solsalia.callrecordercore;

import android.app.Activity;
import android.widget.Toast;

import com.with.recordercalling.R;

/**
 * Tells the user that no app could open the recording.
 */
class RestartFailureNotifier implements Runnable {

    final Activity activity;

    RestartFailureNotifier(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.no_external_player, Toast.LENGTH_LONG).show();
    }
}
