/*
 * Forwards the click to the screen's deleteRecording without further checks. The dialog itself is
 * not dismissed here.
 */
package com.solsalia.callrecordercore;

import android.content.DialogInterface;

/**
 * Removes the recording and its file, then leaves the screen.
 */
class DeleteYesListener implements DialogInterface.OnClickListener {

    final RecordingDetailsActivity activity;

    DeleteYesListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteRecording();
    }
}
