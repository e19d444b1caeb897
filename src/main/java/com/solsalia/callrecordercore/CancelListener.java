package com.solsalia.callrecordercore;

import android.content.DialogInterface;

/**
 * Closes the dialog and changes nothing.
 */
class CancelListener implements DialogInterface.OnClickListener {

    final RecordingDetailsActivity activity;

    CancelListener(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
