/*
 * Starts RecordingDetailsActivity for the given recording through
 * RecordingUtils.startActivitySafely, tagged "ServiceUtil". Each call to run opens another details
 * screen for the same recording.
 */
package com.solsalia.callrecordercore;

import android.app.Activity;
import android.view.View;

/**
 * For a recording without a number: opens its details screen, which offers "Set contact".
 */
class RecordingMenuRunnable implements Runnable {

    final View parent;
    final Activity activity;
    final RecordingMenu menu;
    final Recording item;

    RecordingMenuRunnable(View parent, Activity activity, RecordingMenu menu, Recording item) {
        this.parent = parent;
        this.activity = activity;
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void run() {
        RecordingUtils.startActivitySafely(activity, RecordingDetailsActivity.createIntent(activity, item), "ServiceUtil");
    }
}
