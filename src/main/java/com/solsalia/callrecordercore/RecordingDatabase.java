/*
 * Stores call recordings, plus contact-list rows, in a SQLite database at version 1, with the
 * tables built by onCreate on first open. Every method reaches the data through db(), which
 * returns the helper's writable database, so openRead and openWrite only force that open. Writes
 * use ContentValues matched on _id. All reads go through query, which maps the fixed COLUMNS order
 * onto Recording fields and sorts newest first. Recording objects passed in are kept in step with
 * their rows for insert ids and cloud fields.
 */
package com.solsalia.callrecordercore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsalia.callrecordercore.contacts.ContactLookup;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recordings and the contact lists of AutoSaveContacts. Callers open, work and close; a call
 * on a closed database opens it again, so close() is always safe to call. Durations are stored in
 * milliseconds.
 */
public class RecordingDatabase extends SQLiteOpenHelper {
    static final String TABLE = "recordings";
    static final String CONTACT_LISTS = "contact_lists";
    /**
     * query reads these by position, cursor index 0 to 18, so adding or reordering a column means
     * changing both this list and those getters.
     */
    private static final String COLUMNS = "_id, name, path, phone_number, date, status, contact_key, contact_id, "
            + "contact_name, call_type, duration, subject, comment, cloud_location, cloud_path, cloud_meta_path, "
            + "editable, rec_mode, file_location";

    private final Context context;
    private String recordingDirectory = "";
    /**
     * 0 means no rec-mode filter in getLatestRecording.
     */
    private int immediateRecMode = 0;

    public RecordingDatabase(Context context) {
        // onUpgrade has no steps, so raising this version number alters nothing in tables that
        // already exist.
        super(context, "recordings.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is NOT NULL with a default, so a row inserted with only some values is
        // still complete. duration and rec_mode default to -1, and every other column defaults to
        // 0 or empty text.
        db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL DEFAULT '', "
                + "path TEXT NOT NULL DEFAULT '', phone_number TEXT NOT NULL DEFAULT '', date INTEGER NOT NULL DEFAULT 0, "
                + "status INTEGER NOT NULL DEFAULT 0, contact_key TEXT NOT NULL DEFAULT '', contact_id INTEGER NOT NULL DEFAULT 0, "
                + "contact_name TEXT NOT NULL DEFAULT '', call_type INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL DEFAULT -1, "
                + "subject TEXT NOT NULL DEFAULT '', comment TEXT NOT NULL DEFAULT '', cloud_location INTEGER NOT NULL DEFAULT 0, "
                + "cloud_path TEXT NOT NULL DEFAULT '', cloud_meta_path TEXT NOT NULL DEFAULT '', editable INTEGER NOT NULL DEFAULT 0, "
                + "rec_mode INTEGER NOT NULL DEFAULT -1, file_location INTEGER NOT NULL DEFAULT 0)");
        // The composite key allows one row per contact in each list, so inserting the same
        // (list_key, contact_id) pair twice violates the constraint.
        db.execSQL("CREATE TABLE contact_lists (list_key TEXT NOT NULL, contact_id INTEGER NOT NULL, name TEXT NOT NULL DEFAULT '', "
                + "PRIMARY KEY (list_key, contact_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SQLiteOpenHelper caches the open database, so repeated calls return the same connection
     * until close().
     */
    SQLiteDatabase db() {
        return getWritableDatabase();
    }

    /**
     * Opens the database for reading and writing.
     */
    public void openRead() {
        db();
    }

    public void openWrite() {
        db();
    }

    /**
     * Changes are written at once; this ends a change for callers that mark its end.
     */
    public void commit() {
    }

    /**
     * The folder the built-in recorder writes to.
     */
    public void setRecordingDirectory(String recordingDirectory) {
        this.recordingDirectory = recordingDirectory;
    }

    /**
     * A value above 0 makes getLatestRecording look only at recordings of that rec mode
     * (2: built-in recorder), so the immediate action opens the newest imported recording.
     */
    public void setImmediateRecMode(int recMode) {
        this.immediateRecMode = recMode;
    }

    /**
     * Adds an inbox recording (status 0) and returns its id.
     */
    public int insertRecording(String name, String filePath, String phoneNumber, int callType, String contactName,
                               int editable, Date date, int recMode, int fileLocation) {
        ContentValues values = new ContentValues();
        values.put("name", Recording.emptyIfNull(name));
        values.put("path", Recording.emptyIfNull(filePath));
        values.put("phone_number", Recording.emptyIfNull(phoneNumber));
        values.put("call_type", callType);
        values.put("contact_name", Recording.emptyIfNull(contactName));
        values.put("editable", editable);
        // The date is stored as epoch milliseconds. A null date throws here.
        values.put("date", date.getTime());
        values.put("rec_mode", recMode);
        values.put("file_location", fileLocation);
        // insert returns the row id as a long, or -1 on failure. The int cast keeps -1 as -1.
        return (int) db().insert(TABLE, null, values);
    }

    /**
     * Stores a recording read from a backup or a cloud list, with its status (set it first: the
     * backup and cloud-list constructor leaves 0, the inbox), and returns its id.
     */
    public int insertRecording(Recording rec) {
        // This first insert writes only the identity columns, so the row starts with status 0 and
        // duration -1. The update below then copies status, duration, the comment fields and the
        // cloud fields.
        int id = insertRecording(rec.name, rec.filePath, rec.phoneNumber, rec.callType, rec.contactName, rec.editable,
                rec.getDate(), rec.recMode, rec.recordingFileLocation);
        ContentValues values = new ContentValues();
        values.put("status", rec.status);
        values.put("duration", rec.duration);
        values.put("subject", rec.commentSubject);
        values.put("comment", rec.commentBody);
        values.put("cloud_location", rec.cloudLocation);
        values.put("cloud_path", rec.cloudPath);
        values.put("cloud_meta_path", rec.cloudMetaPath);
        update(id, values);
        // If the insert failed, id is -1 and the update matched no row. Otherwise later calls such
        // as setCloudLocation(rec, ...) target this row.
        rec.id = id;
        return id;
    }

    private void update(int id, ContentValues values) {
        // _id is the primary key, so at most one row changes. An unknown id changes nothing and
        // raises no error.
        db().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<Recording> query(String selection, String[] args, String limit) {
        List<Recording> list = new ArrayList<>();
        // Ties on date fall back to _id, so recordings with the same time list the latest inserted
        // first. limit is appended as text: "1" becomes LIMIT 1.
        Cursor cursor = db().rawQuery("SELECT " + COLUMNS + " FROM recordings"
                + (selection == null ? "" : " WHERE " + selection) + " ORDER BY date DESC, _id DESC"
                + (limit == null ? "" : " LIMIT " + limit), args);
        try {
            while (cursor.moveToNext()) {
                // Fields are set directly, without emptyIfNull. The NOT NULL columns keep the
                // strings read here from being null.
                Recording rec = new Recording();
                rec.id = cursor.getInt(0);
                rec.name = cursor.getString(1);
                rec.filePath = cursor.getString(2);
                rec.phoneNumber = cursor.getString(3);
                rec.time = cursor.getLong(4);
                rec.status = cursor.getInt(5);
                rec.contactKey = cursor.getString(6);
                rec.contactId = cursor.getLong(7);
                rec.contactName = cursor.getString(8);
                rec.callType = cursor.getInt(9);
                rec.duration = cursor.getInt(10);
                rec.commentSubject = cursor.getString(11);
                rec.commentBody = cursor.getString(12);
                rec.cloudLocation = cursor.getInt(13);
                rec.cloudPath = cursor.getString(14);
                rec.cloudMetaPath = cursor.getString(15);
                rec.editable = cursor.getInt(16);
                rec.recMode = cursor.getInt(17);
                rec.recordingFileLocation = cursor.getInt(18);
                list.add(rec);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * All recordings, newest first; the inbox (status 0) and the saved ones likewise.
     */
    public List<Recording> getRecordings() {
        return query(null, null, null);
    }

    public List<Recording> getInboxRecordings() {
        // Status 0 is the inbox. Any other value, such as the 1 that restoreBackup sets, counts as
        // saved.
        return query("status = 0", null, null);
    }

    public List<Recording> getSavedRecordings() {
        return query("status <> 0", null, null);
    }

    /**
     * Returns null when no recording has this id.
     */
    public Recording getRecording(int id) {
        List<Recording> list = query("_id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The newest recording, or null when there is none.
     */
    public Recording getLatestRecording() {
        // With immediateRecMode 2 this selects rows where rec_mode = "2" with LIMIT 1. With 0 or
        // below it takes the newest of all recordings.
        List<Recording> list = immediateRecMode > 0
                ? query("rec_mode = ?", new String[]{String.valueOf(immediateRecMode)}, "1")
                : query(null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * column is concatenated into the SQL, so only the fixed names from getSubject and getComment
     * are passed in.
     */
    private String getText(int id, String column) {
        Cursor cursor = db().rawQuery("SELECT " + column + " FROM recordings WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            // moveToFirst fails when no row has this id, which gives "".
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * "" when the recording has no subject or does not exist.
     */
    public String getSubject(int id) {
        return getText(id, "subject");
    }

    public String getComment(int id) {
        return getText(id, "comment");
    }

    public void updateComment(int id, String subject, String comment) {
        ContentValues values = new ContentValues();
        // Nulls become "" because both columns are NOT NULL.
        values.put("subject", Recording.emptyIfNull(subject));
        values.put("comment", Recording.emptyIfNull(comment));
        update(id, values);
    }

    public void updateRecordingDuration(int id, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("duration", durationMs);
        update(id, values);
    }

    public void updateStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(id, values);
    }

    /**
     * Every recording stored under oldPath moves to newPath.
     */
    public void updatePath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        // The match is on exact path text, so several rows can change at once, or none if the path
        // was stored in another form.
        db().update(TABLE, values, "path = ?", new String[]{oldPath});
    }

    /**
     * ("", "", 0) leaves the recording without a number and contact.
     */
    public void updateContact(int id, String phoneNumber, String contactKey, long contactId) {
        // Only the number and the contact key and id change. contact_name keeps its stored value.
        ContentValues values = new ContentValues();
        values.put("phone_number", Recording.emptyIfNull(phoneNumber));
        values.put("contact_key", Recording.emptyIfNull(contactKey));
        values.put("contact_id", contactId);
        update(id, values);
    }

    /**
     * location: 0 only on the device, 1 only in the cloud, 2 in both.
     */
    public void setCloudLocation(Recording rec, int location, String cloudPath, String cloudMetaPath) {
        // The in-memory Recording is changed first so that it matches the row, with nulls stored
        // as "".
        rec.cloudLocation = location;
        rec.cloudPath = Recording.emptyIfNull(cloudPath);
        rec.cloudMetaPath = Recording.emptyIfNull(cloudMetaPath);
        ContentValues values = new ContentValues();
        values.put("cloud_location", location);
        values.put("cloud_path", rec.cloudPath);
        values.put("cloud_meta_path", rec.cloudMetaPath);
        update(rec.id, values);
    }

    /**
     * Drops the recording's link to the cloud, so it is uploaded again as a new file.
     */
    public void resetRecording(Recording rec) {
        setCloudLocation(rec, 0, "", "");
    }

    /**
     * deleteCloud forgets the cloud copy (a recording that was only in the cloud goes away);
     * deleteLocal deletes the file and the recording.
     */
    public void deleteFromCloud(Recording rec, boolean deleteLocal, boolean deleteCloud) {
        // If deleteLocal is true, the recording is deleted whatever deleteCloud is. If only
        // deleteCloud is true, a recording with no local file is deleted and any other just loses
        // its cloud fields. If both are false, nothing happens.
        if (deleteLocal || (deleteCloud && !rec.hasLocalFile())) {
            deleteRecording(rec);
        } else if (deleteCloud) {
            resetRecording(rec);
        }
    }

    /**
     * Deletes the recording and its audio file on the device.
     */
    public void deleteRecording(Recording rec) {
        // File.delete's result is ignored, so the row is removed even when the file is already
        // gone.
        new File(RecordingUtils.resolveSdcardPath(rec.filePath)).delete();
        db().delete(TABLE, "_id = ?", new String[]{String.valueOf(rec.id)});
    }

    public ContactLookup getContactLookup() {
        // A new ContactLookup is made on each call. The caller opens and closes it, as
        // RecordingCheckTask does.
        return new ContactLookup(context);
    }
}
