/*
 * Dialog button listener whose click does nothing; it only holds the owning fragment.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final RecordingSettingsFragment owner;

    DismissClickListener(RecordingSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
    }
}
