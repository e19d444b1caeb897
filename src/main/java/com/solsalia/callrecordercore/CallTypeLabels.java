package com.solsalia.callrecordercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contact labels for numbers, and the details screen's activity results.
 */
public class CallTypeLabels {

    /**
     * The given column of the contact with this number, or "" when there is none (or no contacts
     * permission).
     */
    private static String lookup(Context context, String phoneNumber, String column) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return Recording.nn(cursor.getString(0));
        } catch (SecurityException e) {
            Logger.error("CallTypeLabels", "No permission to read contacts", e);
        }
        return "";
    }

    public static String lookupContactKey(Context context, String phoneNumber) {
        return lookup(context, phoneNumber, ContactsContract.PhoneLookup.LOOKUP_KEY);
    }

    /**
     * The name stored with a new recording: the contact's name, or "" for a number no contact
     * has.
     */
    public static String getLabel(Context context, String phoneNumber, int callType) {
        return lookup(context, phoneNumber, ContactsContract.PhoneLookup.DISPLAY_NAME);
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
