package com.solsalia.callrecordercore;

import android.content.DialogInterface;

/**
 * Deletes the recording on the device, and in the cloud too unless "local only" is ticked.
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
        activity.deleteFromDatabase(true, !deleteDialog.isChecked());
    }
}
