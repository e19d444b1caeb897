package com.solsalia.callrecordercore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.Set;

/**
 * One stored list of contacts ("contacts_to_ignore", "contacts_to_record" or
 * "contacts_to_autosave"), kept in the recordings database by contact id.
 */
public class AutoSaveContacts {

    /**
     * DONE: the list was changed. SHOULD_ASK_ADD / SHOULD_ASK_REMOVE: the change would stop a
     * contact being recorded, so nothing was changed and the user is asked first.
     */
    public enum ToggleResult {
        DONE, SHOULD_ASK_ADD, SHOULD_ASK_REMOVE
    }

    private final String listKey;
    private final RecordingDatabase db;
    private final Set<Long> contacts = new HashSet<>();

    private AutoSaveContacts(String listKey, RecordingDatabase db) {
        this.listKey = listKey;
        this.db = db;
    }

    public static AutoSaveContacts load(Context context, String listKey, RecordingDatabase db) {
        AutoSaveContacts list = new AutoSaveContacts(listKey, db);
        Cursor cursor = db.db().rawQuery("SELECT contact_id FROM contact_lists WHERE list_key = ?", new String[]{listKey});
        try {
            while (cursor.moveToNext())
                list.contacts.add(cursor.getLong(0));
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean contains(long contactId) {
        return contacts.contains(contactId);
    }

    /**
     * True when the number belongs to a contact on the list.
     */
    public boolean contains(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null)
            return false;
        try {
            while (cursor.moveToNext()) {
                if (contains(cursor.getLong(0)))
                    return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    public int getCount() {
        return contacts.size();
    }

    private void add(long contactId, String name) {
        ContentValues values = new ContentValues();
        values.put("list_key", listKey);
        values.put("contact_id", contactId);
        values.put("name", Recording.emptyIfNull(name));
        db.db().insertWithOnConflict(RecordingDatabase.CONTACT_LISTS, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        contacts.add(contactId);
    }

    private void remove(long contactId) {
        db.db().delete(RecordingDatabase.CONTACT_LISTS, "list_key = ? AND contact_id = ?",
                new String[]{listKey, String.valueOf(contactId)});
        contacts.remove(contactId);
    }

    /**
     * Adds the contact to the list or removes it. Adding to the ignore list or removing from the
     * record list would stop recording the contact: that answers SHOULD_ASK_ADD or
     * SHOULD_ASK_REMOVE and changes nothing; toggleConfirmed then makes the change.
     */
    public static ToggleResult toggle(Context context, RecordingDatabase db, String listKey, String customName, long contactId) {
        AutoSaveContacts list = load(context, listKey, db);
        boolean listed = list.contains(contactId);
        if (!listed && listKey.equals("contacts_to_ignore"))
            return ToggleResult.SHOULD_ASK_ADD;
        if (listed && listKey.equals("contacts_to_record"))
            return ToggleResult.SHOULD_ASK_REMOVE;
        return toggleConfirmed(context, db, listKey, customName, contactId);
    }

    /**
     * Adds or removes the contact without asking.
     */
    public static ToggleResult toggleConfirmed(Context context, RecordingDatabase db, String listKey, String customName, long contactId) {
        AutoSaveContacts list = load(context, listKey, db);
        if (list.contains(contactId))
            list.remove(contactId);
        else
            list.add(contactId, customName);
        return ToggleResult.DONE;
    }
}
