/*
 * onClick is empty, so none of the values RecorderConfirmListener writes is touched, neither
 * recording_mode nor the managed and number parser switches.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;

/**
 * Cancel of the built-in recorder setup dialog. The switch change was not accepted, so the switch stays off and
 * nothing is stored.
 */
class RecorderCancelListener implements DialogInterface.OnClickListener {
    final AutomaticRecordingPreferenceFragment owner;

    RecorderCancelListener(AutomaticRecordingPreferenceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
    }
}
