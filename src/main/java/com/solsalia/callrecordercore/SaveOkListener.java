package com.solsalia.callrecordercore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.with.recordercalling.R;

/**
 * Saves the recording; with "save to cloud too" ticked it also asks for a sync.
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
    }
}
