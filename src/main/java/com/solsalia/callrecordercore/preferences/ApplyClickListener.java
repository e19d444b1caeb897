package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;
import android.view.View;

/**
 * Applies max as given, with no lower bound. The constructor takes view, max, index, unlike
 * RangeClickListener's index, max, view.
 */
class ApplyClickListener implements DialogInterface.OnClickListener {
    final int index;
    final int max;
    final RecordingSettingsFragment owner;
    final View view;

    ApplyClickListener(RecordingSettingsFragment l, View view2, int i, int i2) {
        this.owner = l;
        this.view = view2;
        this.max = i;
        this.index = i2;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        this.owner.applyDelay(this.view, this.max, this.index);

    }
}
