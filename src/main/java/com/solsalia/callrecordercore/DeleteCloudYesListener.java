/*
 * The checkbox is read when the button is clicked, not when the listener is made. Its value is
 * negated into the first argument of deleteFromDatabase, and the second argument is always true.
 */
package com.solsalia.callrecordercore;

import android.content.DialogInterface;

/**
 * Deletes the recording in the cloud, and on the device too unless "local only" (keep the local copy) is ticked.
 */
class DeleteCloudYesListener implements DialogInterface.OnClickListener {

    final RecordingDetailsActivity activity;
    final CloudDeleteDialog deleteDialog;

    DeleteCloudYesListener(RecordingDetailsActivity activity, CloudDeleteDialog deleteDialog) {
        this.activity = activity;
        this.deleteDialog = deleteDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteFromDatabase(!deleteDialog.isChecked(), true);
    }
}
