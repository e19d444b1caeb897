package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;
import android.view.View;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * Applies whichever is larger, delayMs or the default delay, so the result is never below the default.
 * For example, delayMs 500 with default 1000 applies 1000.
 */
class RangeClickListener implements DialogInterface.OnClickListener {
    final int index;
    final int delayMs;
    final RecordingSettingsFragment owner;
    final View view;

    RangeClickListener(RecordingSettingsFragment owner, int index, int delayMs, View view) {
        this.owner = owner;
        this.index = index;
        this.delayMs = delayMs;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        int defaultDelay = RecordingUtils.getDefaultDelay(this.owner.context, this.index);
        if (this.delayMs < defaultDelay) {
            this.owner.applyDelay(this.view, defaultDelay, this.index);
        } else {
            this.owner.applyDelay(this.view, this.delayMs, this.index);
        }
    }
}
