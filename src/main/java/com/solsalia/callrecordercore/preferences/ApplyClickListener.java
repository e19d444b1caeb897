package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;
import android.view.View;

/**
 * Applies delayMs as given, with no lower bound. The constructor takes view, delayMs, index, unlike
 * RangeClickListener's index, delayMs, view.
 */
class ApplyClickListener implements DialogInterface.OnClickListener {
    final int index;
    final int delayMs;
    final RecordingSettingsFragment owner;
    final View view;

    ApplyClickListener(RecordingSettingsFragment owner, View view, int delayMs, int index) {
        this.owner = owner;
        this.view = view;
        this.delayMs = delayMs;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        this.owner.applyDelay(this.view, this.delayMs, this.index);

    }
}
