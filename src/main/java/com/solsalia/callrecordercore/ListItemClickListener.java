/*
 * Maps a tap in the details screen's action list to one of the screen's methods, comparing the
 * row's text against the same string resources the list was built from. The checks run in order
 * and the first match wins. The pro-only suffix test comes first, so it catches any locked row
 * before its plain label could match. Most branches call the screen or PlaybackController
 * directly.
 */
package com.solsalia.callrecordercore;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.with.recordercalling.R;

/**
 * Runs the action of the tapped row. Rows are told apart by their label, as buildActionList
 * wrote it.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

    final RecordingDetailsActivity activity;
    final ListView listView;

    ListItemClickListener(RecordingDetailsActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String label = (String) listView.getItemAtPosition(position);
        // Labels are compared using contextResources, so they must come from the same resources
        // buildActionList used; otherwise no branch matches and the tap does nothing.
        Resources res = activity.contextResources;

        // Rows that carry "(only in pro)" do nothing for an unpaid user.
        if (label.endsWith(" (" + res.getString(R.string.only_in_pro) + ")")) {
            Toast.makeText(activity, res.getString(R.string.only_in_pro), Toast.LENGTH_SHORT).show();
        } else if (label.equals(res.getString(R.string.save))) {
            // Cloud counts as set up when the storage object exists and is either logged in or
            // linked. In that case, without automatic sync, the user is asked first.
            boolean cloud = activity.cloudStorage != null && (activity.cloudStorage.isLoggedIn() || activity.cloudStorage.isLinked());
            if (cloud && !Settings2.isSyncEnabled(activity))
                activity.showCloudSaveDialog();
            else {
                activity.startProcessing();
                // With automatic saving on, the upload is requested without asking.
                if (cloud)
                    activity.requestSync();
            }
        } else if (label.equals(res.getString(R.string.rec_detail_dropbox_upload)) || label.equals(res.getString(R.string.rec_detail_gdrive_upload))) {
            activity.requestSync();
        } else if (label.equals(res.getString(R.string.rec_detail_offline))) {
            activity.startDownload();
        } else if (label.equals(res.getString(R.string.rec_detail_set_contact)) || label.equals(res.getString(R.string.rec_detail_change_contact))) {
            new PlaybackController(activity).pickContact();
        } else if (label.equals(res.getString(R.string.rec_detail_remove_contact))) {
            new PlaybackController(activity).setContact("", "", 0);
        } else if (label.equals(res.getString(R.string.rec_detail_edit_comment))) {
            activity.openComments(activity.recordingId);
        } else if (label.equals(res.getString(R.string.delete))) {
            activity.showDeleteDialog();
        } else if (label.equals(res.getString(R.string.share))) {
            activity.shareRecording();
        } else if (label.startsWith(res.getString(R.string.rec_detail_call) + " - ")) {
            activity.dialNumber();
        } else if (label.equals(res.getString(R.string.spam_list_add)) || label.equals(res.getString(R.string.spam_list_remove))) {
            // true means the add label was tapped. The list is rebuilt at once so that the row
            // switches to the opposite label.
            activity.updateContactInfo(label.equals(res.getString(R.string.spam_list_add)));
            activity.buildActionList();
        } else if (label.equals(res.getString(R.string.callsHistory))) {
            RecordingUtils.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI), "RecDetailsActivity");
        } else if (label.equals(res.getString(R.string.rec_detail_contact_card))) {
            // The contact-based actions call loadContact first, so the contact key, id and name
            // come from a fresh phone-number lookup.
            activity.recording.loadContact(activity);
            activity.viewContact();
        } else if (label.equals(res.getString(R.string.rec_detail_ignore_list)) || label.equals(res.getString(R.string.rec_detail_remove_from_ignore_list))) {
            activity.recording.loadContact(activity);
            activity.toggleIgnoreContact(activity.recording.getContactName());
        } else if (label.equals(res.getString(R.string.rec_detail_autosave_list)) || label.equals(res.getString(R.string.rec_detail_remove_from_autosave_list))) {
            activity.recording.loadContact(activity);
            // Uses the screen's contactId rather than the recording's, then refreshAfterChange
            // updates the screen.
            AutoSaveContacts.toggle(activity, activity.database, "contacts_to_autosave", activity.recording.getContactName(), activity.contactId);
            activity.refreshAfterChange();
        } else if (label.equals(res.getString(R.string.rec_detail_add_contact_card))) {
            activity.addContact();
        }
    }
}
