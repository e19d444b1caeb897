/*
 * Sets both the database row and the in-memory recording to status 1, so the screen and the
 * storage agree, and flags RecordingMenu to refresh. Only the dialog dismissal and the action
 * rebuild are posted to the UI thread.
 */
package com.solsalia.callrecordercore;

/**
 * Saves an inbox recording (status 0 becomes 1, so it leaves the inbox), then closes the
 * "processing" dialog and rebuilds the actions on the UI thread.
 */
class ProcessingRunnable implements Runnable {

    final RecordingDetailsActivity activity;

    ProcessingRunnable(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.database.openWrite();
        activity.database.updateStatus(activity.recording.getId(), 1);
        activity.database.close();
        activity.recording.setStatus(1);
        RecordingMenu.setRefreshNeeded(true);
        activity.runOnUiThread(() -> {
            activity.processingDialog.dismiss();
            activity.buildActionList();
        });
    }
}
