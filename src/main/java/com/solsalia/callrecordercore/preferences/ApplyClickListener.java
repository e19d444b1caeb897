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

    ApplyClickListener(RecordingSettingsFragment l, View view2, int i, int i2) {
        this.owner = l;
        this.view = view2;
        this.delayMs = i;
        this.index = i2;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        this.owner.applyDelay(this.view, this.delayMs, this.index);

    }
}
