/*
 * Brings a recording that is stored only in the cloud back to the device, using the screen's
 * cloudStorage, database and downloadDialog. The order matters: the database location is written
 * only after download returns. Dismissing the dialog and rebuilding the actions are then posted to
 * the UI thread.
 */
package com.solsalia.callrecordercore;

import com.solsalia.callrecordercore.cloud.CloudException;
import com.with.recordercalling.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * "Offline": downloads a cloud-only recording into its own folder on the device, marks it as on
 * the device too, then rebuilds the actions; a failure shows the error dialog.
 */
class DownloadRunnable implements Runnable {

    final RecordingDetailsActivity activity;

    DownloadRunnable(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The target folder is the parent of the recording's resolved path, so the file returns to
        // where it was kept. mkdirs does nothing when the folder already exists.
        File dir = new File(RecordingUtils.resolveSdcardPath(activity.recording.getFilePath())).getParentFile();
        try {
            dir.mkdirs();
            activity.cloudStorage.download(activity.recording, dir, false, activity.downloadDialog);
            // now on the device too, so the actions no longer offer "offline"
            activity.database.openWrite();
            activity.database.setCloudLocation(activity.recording, 2, activity.recording.getCloudPath(), activity.recording.getCloudMetaPath());
            activity.database.close();
            activity.runOnUiThread(() -> {
                activity.downloadDialog.dismiss();
                activity.buildActionList();
            });
        } catch (CloudException | FileNotFoundException e) {
            activity.downloadDialog.dismiss();
            activity.showError(activity.resources.getString(activity.resolveCloudString(R.string.failed_to_download_from_dropbox)));
        }
    }
}
