/*
 * Runs a contact lookup for one recording on AsyncTask's background thread and hands the result to
 * the activity on the UI thread. The recording reference is taken from the activity once, at
 * construction, so a later change to activity.recording does not affect a task already created.
 */
package com.solsalia.callrecordercore;

import android.os.AsyncTask;

import com.solsalia.callrecordercore.contacts.ContactInfo;
import com.solsalia.callrecordercore.contacts.ContactLookup;

/**
 * Looks the recording's number up in the contact lookup off the UI thread and hands the result
 * to the screen.
 */
class RecordingCheckTask extends AsyncTask<Void, Void, ContactInfo> {

    final RecordingDetailsActivity activity;
    final Recording recording;

    RecordingCheckTask(RecordingDetailsActivity activity) {
        this.activity = activity;
        this.recording = activity.recording;
    }

    @Override
    protected ContactInfo doInBackground(Void... voids) {
        if (recording == null)
            return null;
        ContactLookup lookup = activity.getContactLookup();
        try {
            lookup.open();
            return lookup.getContact(activity, recording.getPhoneNumber());
        } finally {
            // The finally block closes the lookup whether getContact returns or throws.
            lookup.close();
        }
    }

    @Override
    protected void onPostExecute(ContactInfo info) {
        // A null recording means the lookup was skipped, and an activity that is finishing gets no
        // callback.
        if (recording != null && !activity.isFinishing())
            activity.onContactLoaded(info);
    }
}
