package com.solsalia.callrecordercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Contact labels for numbers, and the details screen's activity results.
 */
public class CallTypeLabels {

    /** A recording of this number with its contact loaded by Recording.loadContact. */
    private static Recording lookup(Context context, String phoneNumber) {
        Recording recording = new Recording();
        recording.phoneNumber = Recording.emptyIfNull(phoneNumber);
        recording.loadContact(context);
        return recording;
    }

    /** The key of the contact with this number, or "" when there is none. */
    public static String lookupContactKey(Context context, String phoneNumber) {
        return lookup(context, phoneNumber).getContactKey();
    }

    /**
     * The name stored with a new recording: the contact's name, or "" for a number no contact
     * has.
     */
    public static String getLabel(Context context, String phoneNumber, int callType) {
        return lookup(context, phoneNumber).getContactName();
    }

    /**
     * The results of the contact screens the details screen opens: a new contact card (100) or a
     * picked phone (101), whose number and key PlaybackController stores on the recording.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                            Recording recording, PlaybackController playbackController) {
        playbackController.onActivityResult(requestCode, resultCode, data);
    }
}
