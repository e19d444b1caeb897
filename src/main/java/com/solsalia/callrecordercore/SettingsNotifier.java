/*
 * Sends one local broadcast through RecordingUtils with ACTION as its action, so a screen that
 * wants to refresh must register for exactly this string as it stands.
 */
package com.solsalia.callrecordercore;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the open screens that the recording settings changed, with the broadcast the details
 * screen also sends after a list change.
 */
public class SettingsNotifier {
    public static final String ACTION = "solsalia.callrecorder.custom.intent.REFRASH.RECORDING.SETTINGS";

    public static void notifyChanged(Context context) {
        RecordingUtils.sendLocalBroadcast(context, new Intent(ACTION));
    }
}
