/*
 * The flag is set before openRecording runs again, so that second call takes the download path.
 * Clearing the temp folder happens on the calling thread; only openRecording is posted to the UI
 * thread.
 */
package com.solsalia.callrecordercore;

/**
 * Marks a download as started and empties the temp folder, then opens the recording again on
 * the UI thread, which now goes on to download it.
 */
class PrepareDownloadTask implements Runnable {

    final RecordingDetailsActivity activity;
    final boolean forceInternalPlayer;

    PrepareDownloadTask(RecordingDetailsActivity activity, boolean forceInternalPlayer) {
        this.activity = activity;
        this.forceInternalPlayer = forceInternalPlayer;
    }

    @Override
    public void run() {
        activity.downloading = true;
        activity.clearTempFolder();
        activity.runOnUiThread(() -> activity.openRecording(forceInternalPlayer));
    }
}
