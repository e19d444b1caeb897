/*
 * Click action for the dialog's negative button that resets both call delays, index 0 and 1, to
 * their defaults.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.Context;
import android.view.View;

import com.solsalia.callrecordercore.RecordingUtils;

class DefaultsClickListener implements View.OnClickListener {
    final DialogShowListener outer;

    DefaultsClickListener(DialogShowListener dialogShowListener) {
        this.outer = dialogShowListener;
    }

    @Override
    public void onClick(View v) {
        // Reset both delays to their defaults
        this.outer.owner.updateDelayView(this.outer.dialogView, RecordingUtils.getDefaultDelay(this.outer.owner.context, 0), 0);
        this.outer.owner.updateDelayView(this.outer.dialogView, RecordingUtils.getDefaultDelay(this.outer.owner.context, 1), 1);
        Context context = this.outer.owner.context;
        // Each delay is stored after its view is updated, so the dialog and the saved settings
        // show the same values.
        RecordingUtils.setDelayCall(context, 0, RecordingUtils.getDefaultDelay(context, 0));
        RecordingUtils.setDelayCall(context, 1, RecordingUtils.getDefaultDelay(context, 1));
    }
}
