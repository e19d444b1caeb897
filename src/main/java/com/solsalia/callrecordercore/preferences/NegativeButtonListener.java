/*
 * Click handler for the negative button of the automatic recording confirmations; onClick does
 * nothing, so no preference is written and the dialog only closes.
 */
package com.solsalia.callrecordercore.preferences;

import android.content.DialogInterface;

/**
 * Cancel of a confirmation. The switch change was not accepted, so every switch keeps its state.
 */
class NegativeButtonListener implements DialogInterface.OnClickListener {
    final AutomaticRecordingPreferenceFragment owner;
    final DialogMessages.Message type;

    NegativeButtonListener(AutomaticRecordingPreferenceFragment owner, DialogMessages.Message type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
    }
}
