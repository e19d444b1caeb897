/*
 * showDialog can be called from any thread. The finishing check runs inside the UI-thread task, so
 * it reflects the moment of showing, not the moment of the call.
 */
package com.solsalia.callrecordercore;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows a dialog on the UI thread, only while the screen is not closing.
 */
class DialogHelper {

    final Activity activity;

    DialogHelper(Activity activity) {
        this.activity = activity;
    }

    void showDialog(final Dialog dialog) {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing())
                dialog.show();
        });
    }
}
