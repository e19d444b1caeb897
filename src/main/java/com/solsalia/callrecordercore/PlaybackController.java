/*
 * A helper made anew for each use around the details screen. It keeps no state of its own and
 * writes results straight into the screen's recording, contactKey and contactId fields.
 * pickContact starts the phone picker with request 101; when the result arrives, onActivityResult
 * reads the picked row and goes through setContact. After any change, the screen reloads the
 * contact photo and rebuilds its action list.
 */
package com.solsalia.callrecordercore;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * The contact side of the details screen: the contact picker, the results that come back to
 * the screen (handed on by CallTypeLabels.handleActivityResult), and storing a contact on the
 * recording.
 */
class PlaybackController {

    static final int REQUEST_ADD_CONTACT = 100;
    static final int REQUEST_PICK_CONTACT = 101;

    final RecordingDetailsActivity activity;

    PlaybackController(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    /**
    * A new contact card (request 100) reloads the contact; a picked phone (request 101) becomes the
    * recording's number and contact.
    */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the recording is loaded are ignored.
        if (activity.recording == null)
            return;
        // Request 100 ignores resultCode: the contact is looked up again by number whether or not
        // the card was saved.
        if (requestCode == REQUEST_ADD_CONTACT) {
            activity.recording.loadContact(activity);
            activity.contactKey = activity.recording.getContactKey();
            activity.contactId = activity.recording.getContactId();
            activity.loadContactImage(activity.contactKey);
            activity.buildActionList();
        } else if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The columns are read by index below: 0 is the number, 1 the lookup key and 2 the
            // contact id.
            String[] columns = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            Cursor cursor = activity.getContentResolver().query(data.getData(), columns, null, null, null);
            if (cursor == null)
                return;
            try {
                if (cursor.moveToFirst())
                    setContact(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Stores the number and contact on the recording; ("", "", 0) leaves it without a contact.
     */
    void setContact(String phoneNumber, String contactKey, long contactId) {
        // Writes, then rereads: the recording is taken fresh from the database so that its fields
        // match what was stored.
        activity.database.openWrite();
        activity.database.updateContact(activity.recordingId, phoneNumber, contactKey, contactId);
        activity.database.close();
        activity.database.openRead();
        activity.recording = activity.database.getRecording(activity.recordingId);
        activity.database.close();
        activity.contactKey = contactKey;
        activity.contactId = contactId;
        activity.loadContactImage(contactKey);
        activity.buildActionList();
    }
}
