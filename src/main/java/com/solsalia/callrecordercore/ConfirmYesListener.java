/*
 * Carries the contact name and id that were fixed when the dialog was built, so the confirmed
 * change applies to that contact. On click it picks the list from the "default_mode" setting,
 * hands the change to AutoSaveContacts.toggleConfirmed with the screen's database, and then has
 * the screen refresh.
 */
package com.solsalia.callrecordercore;

import android.content.DialogInterface;

/**
 * Applies the ignore or record list change the user has just confirmed, then refreshes.
 */
class ConfirmYesListener implements DialogInterface.OnClickListener {

    final RecordingDetailsActivity activity;
    final int message;
    final String customName;
    final long contactId;

    ConfirmYesListener(RecordingDetailsActivity activity, int message, String customName, long contactId) {
        this.activity = activity;
        this.message = message;
        this.customName = customName;
        this.contactId = contactId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the same list as toggleIgnoreContact: "0" is the ignore list, other modes the record list
        String mode = RecordingUtils.getString2(activity, "default_mode", "0");
        // A missing setting counts as "0", so by default the change goes to the ignore list.
        String listKey = mode.equals("0") ? "contacts_to_ignore" : "contacts_to_record";
        AutoSaveContacts.toggleConfirmed(activity, activity.database, listKey, customName, contactId);
        activity.refreshAfterChange();
    }
}
