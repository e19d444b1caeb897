/*
 * Dialog button listener with an empty click handler; it only holds the owning fragment.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final RecordingSettingsFragment owner;

    NoOpClickListener(RecordingSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
    }
}
