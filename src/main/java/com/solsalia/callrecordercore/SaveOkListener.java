/*
 * Handles the save dialog's button. It reads both checkboxes from the dialog's own views, starts
 * the activity's processing, and then requests a sync only if the first box is ticked. Ticking the
 * second box stores "dropbox_sync" as true, and leaving it unticked never clears that setting.
 */
package com.solsalia.callrecordercore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.with.recordercalling.R;

/**
 * Saves the recording; with "save to cloud too" ticked it also asks for a sync, and "always" turns
 * automatic saving to the cloud (the "dropbox_sync" setting) on.
 */
class SaveOkListener implements DialogInterface.OnClickListener {

    final RecordingDetailsActivity activity;

    SaveOkListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox saveToCloud = ((Dialog) dialog).findViewById(R.id.cb_save_to_cloud_too);
        activity.startProcessing();
        if (saveToCloud.isChecked())
            activity.requestSync();
        if (((CheckBox) ((Dialog) dialog).findViewById(R.id.cb_automatic_save_to_cloud)).isChecked())
            RecordingUtils.setBoolean(activity, "dropbox_sync", true);
    }
}
