/*
 * A Runnable that, when run, shows the trash_message toast for a long duration with activity as
 * its context, but only if the counter fixed at construction is below 100.
 */
package com.solsalia.callrecordercore;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.with.recordercalling.R;

/**
 * Shows the trash hint until it has been shown 100 times.
 */
class TrashMessageRunnable implements Runnable {

    final int counter;
    final View parent;
    final Activity activity;

    TrashMessageRunnable(int counter, View parent, Activity activity) {
        this.counter = counter;
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (counter < 100)
            Toast.makeText(activity, R.string.trash_message, Toast.LENGTH_LONG).show();
    }
}
