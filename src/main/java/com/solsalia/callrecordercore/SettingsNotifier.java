package com.solsalia.callrecordercore;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the open screens that the recording settings changed, with the broadcast the details
 * screen also sends after a list change.
 */
public class SettingsNotifier {
    public static final String ACTION = "solsalia.callrecorder.custom.intent.REFRASH.RECORDING.SETTINGS";

    public static void notifyChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION));
    }
}
