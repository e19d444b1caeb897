package com.solsalia.callrecordercore;

import com.solsalia.callrecordercore.cloud.CloudException;
import com.with.recordercalling.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Downloads a cloud-only recording into the temp folder and plays that copy; a failure shows
 * the error dialog.
 */
class CloudDownloadTask implements Runnable {

    final RecordingDetailsActivity activity;
    final boolean forceInternalPlayer;

    CloudDownloadTask(RecordingDetailsActivity activity, boolean forceInternalPlayer) {
        this.activity = activity;
        this.forceInternalPlayer = forceInternalPlayer;
    }

    @Override
    public void run() {
        final String path = activity.getRecordingFilePath();
        try {
            activity.cloudStorage.download(activity.recording, new File(path).getParentFile(), false, activity.downloadDialog);
            activity.runOnUiThread(() -> {
                activity.downloadDialog.dismiss();
                activity.downloading = false;
                Recording recording = activity.recording;
                if (forceInternalPlayer)
                    RecordingUtils.playRecordingWithName(activity, recording.getDisplayName(activity), recording.getContactName(), activity.recordingId, activity.contactKey, path, recording.getRecordingDuration(), recording.getCallType());
                else
                    RecordingUtils.openInExternalPlayer(activity, path);
            });
        } catch (CloudException | FileNotFoundException e) {
            activity.downloading = false;
            activity.downloadDialog.dismiss();
            activity.showError(activity.resources.getString(activity.resolveCloudString(R.string.failed_to_download_from_dropbox)));
        }
    }
}
