/*
 * Keeps the spam list in its own SQLite database, contact_lookup.db, in one table keyed by number.
 * The db field stays null until open() is called, so open must run before getContact,
 * insertContact or deleteContact. Rows are read and written by exact number text.
 */
package com.solsalia.callrecordercore.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The spam list: numbers with a status and a name, in a database of their own. Callers open,
 * look up and close.
 */
public class ContactLookup extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public ContactLookup(Context context) {
        super(context, "contact_lookup.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // number is the primary key, so each number appears at most once. name is NOT NULL, and
        // insertContact stores "" instead of null.
        db.execSQL("CREATE TABLE contacts (number TEXT PRIMARY KEY, status INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // The first call creates the file and runs onCreate. The same handle serves both reads and
        // writes.
        db = getWritableDatabase();
    }

    /**
     * null when the number is not on the list.
     */
    public ContactInfo getContact(Context context, String phoneNumber) {
        // The comparison is exact text equality, so "+1 555" and "1555" are different numbers.
        Cursor cursor = db.rawQuery("SELECT number, status, name FROM contacts WHERE number = ?", new String[]{phoneNumber});
        try {
            return cursor.moveToFirst() ? new ContactInfo(cursor.getString(0), cursor.getInt(1), cursor.getString(2)) : null;
        } finally {
            // The cursor is closed even when reading a column throws.
            cursor.close();
        }
    }

    public void insertContact(String phoneNumber, int status, String name) {
        ContentValues values = new ContentValues();
        values.put("number", phoneNumber);
        values.put("status", status);
        values.put("name", name == null ? "" : name);
        // With REPLACE, inserting a number that is already listed overwrites it. For example,
        // ("123", 1, "A") followed by ("123", 0, null) leaves a single row with status 0 and name
        // "".
        db.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteContact(ContactInfo info) {
        // Only the number is matched. A ContactInfo with no row deletes nothing.
        db.delete("contacts", "number = ?", new String[]{info.getPhoneNumber()});
    }
}
