/*
 * Serves contact rows to the code under test from an in-memory SQLite table registered under the
 * contacts authority, so any resolver query to that authority lands here. Rows are added with add
 * after register, every query runs against the same table whatever contacts path it names, and
 * writes are ignored.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** Contacts for the tests: one row per contact and number (no photo), served for every contacts table. */
public class ContactsTestProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * setupContentProvider creates the provider, runs onCreate and binds it to the authority, so
     * the returned instance already has its database for add.
     */
    public static ContactsTestProvider register() {
        return Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
    }

    public ContactsTestProvider add(long id, String name, String number) {
        // The id fills both _id and contact_id, has_phone_number is 1, the lookup key is "key"
        // followed by the id, and the photo column stays NULL.
        db.execSQL("INSERT INTO c VALUES (?, ?, ?, ?, 1, ?, NULL)", new Object[]{id, id, name, number, "key" + id});
        return this;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE c (_id INTEGER, contact_id INTEGER, display_name TEXT, data1 TEXT, has_phone_number INTEGER, lookup TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A phone lookup carries the number in its last path segment, which is matched exactly
        // against data1 in place of the caller's selection; every other path uses the caller's
        // selection and projection on the one table.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            selection = "data1 = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query("c", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
