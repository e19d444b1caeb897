/*
 * Holds one recording's fields in package-private state, set directly within the package or
 * through the two constructors, with every string forced to "" so callers never test for null.
 * Contact details start as stored and are replaced by loadContact, which looks the phone number up
 * in the device contacts. File facts such as the size are read from the file at call time, with
 * the path resolved through RecordingUtils. The static loadContactPhoto works from a contact
 * lookup key alone, without a Recording.
 */
package com.solsalia.callrecordercore;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;

import app.files.FileNamesKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * One stored recording: a row of RecordingDatabase, an entry of the local backup or of a cloud
 * list. String getters never return null. Durations are in milliseconds.
 *
 * status: 0 inbox (not saved yet), other values are saved; 3 and 10 wait for an upload, 9 and 11
 * are auto-saved. cloudLocation: 0 only on the device, 1 only in the cloud, 2 in both.
 * recMode: 2 is a recording of the built-in recorder.
 */
public class Recording {
    /**
     * -1 until a database row is known; the backup and cloud constructor leaves it at -1.
     */
    int id = -1;
    String name = "";
    String filePath = "";
    String phoneNumber = "";
    long time;
    int status;
    String contactKey = "";
    long contactId;
    String contactName = "";
    boolean contactLoaded;
    int callType;
    int duration;
    String commentSubject = "";
    String commentBody = "";
    int cloudLocation;
    String cloudPath = "";
    String cloudMetaPath = "";
    /**
     * Non-zero means the contact may be changed; see isContactEditable.
     */
    int editable;
    /**
     * -1 unless it is set by the backup and cloud constructor.
     */
    int recMode = -1;
    int recordingFileLocation;

    /**
     * Leaves every field at its default, for code in the package that fills the fields directly.
     */
    Recording() {
    }

    /**
     * A recording as the details screen passes it around: subject is the comment subject.
     */
    public Recording(Context context, int id, String name, String filePath, String phoneNumber, long time, int status,
                     String contactKey, long contactId, int callType, int duration, String subject, int cloudLocation,
                     String cloudPath, String cloudMetaPath, int editable) {
        // commentBody, recMode and recordingFileLocation keep their defaults: "", -1 and 0.
        this.id = id;
        this.name = emptyIfNull(name);
        this.filePath = emptyIfNull(filePath);
        this.phoneNumber = emptyIfNull(phoneNumber);
        this.time = time;
        this.status = status;
        this.contactKey = emptyIfNull(contactKey);
        this.contactId = contactId;
        this.callType = callType;
        this.duration = duration;
        this.commentSubject = emptyIfNull(subject);
        this.cloudLocation = cloudLocation;
        this.cloudPath = emptyIfNull(cloudPath);
        this.cloudMetaPath = emptyIfNull(cloudMetaPath);
        this.editable = editable;
    }

    /**
     * A recording read from the local backup or a cloud list; it has no database id yet.
     */
    public Recording(String name, String filePath, String phoneNumber, long time, int callType, int duration,
                     String commentSubject, String commentBody, int cloudLocation, String cloudPath,
                     String cloudMetaPath, int editable, int recMode, int recordingFileLocation) {
        // status stays 0 and id stays -1, so a recording built here counts as inbox until
        // something sets them.
        this.name = emptyIfNull(name);
        this.filePath = emptyIfNull(filePath);
        this.phoneNumber = emptyIfNull(phoneNumber);
        this.time = time;
        this.callType = callType;
        this.duration = duration;
        this.commentSubject = emptyIfNull(commentSubject);
        this.commentBody = emptyIfNull(commentBody);
        this.cloudLocation = cloudLocation;
        this.cloudPath = emptyIfNull(cloudPath);
        this.cloudMetaPath = emptyIfNull(cloudMetaPath);
        this.editable = editable;
        this.recMode = recMode;
        this.recordingFileLocation = recordingFileLocation;
    }

    static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public int getId() {
        return id;
    }

    /**
     * The recording's own name, or "" when it has none.
     */
    public String getDisplayName(Context context) {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Example: "/sdcard/CallRecordings/call.m4a" gives the Uri "file:///sdcard/CallRecordings/call.m4a".
     */
    public Uri setFilePath(String filePath) {
        this.filePath = emptyIfNull(filePath);
        return Uri.fromFile(new File(this.filePath));
    }

    public String getFileName() {
        // Takes the last path segment: "/a/b/call.m4a" gives "call.m4a", and an empty path gives
        // "".
        return new File(filePath).getName();
    }

    /**
     * The file name without its extension: "call.m4a" gives "call".
     */
    public String getBaseName() {
        String fileName = getFileName();
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts: "call.2019.m4a" gives "call.2019", and ".m4a" gives "".
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * "call.amr" gives "amr"; a name without a dot gives "".
     */
    public String getFileExtension() {
        return FileNamesKt.getExtension(new File(filePath));
    }

    public long getSize() {
        // Read from the file each time; a missing file reports 0, which getSizeString shows as "0
        // B".
        return new File(RecordingUtils.resolveSdcardPath(filePath)).length();
    }

    /**
     * Example: 1536 bytes give "1.5 KB", 2097152 give "2.0 MB".
     */
    public String getSizeString() {
        long size = getSize();
        // The units step by 1024: 1023 gives "1023 B" and 1024 gives "1.0 KB". The one-decimal
        // format uses the default locale, so the decimal mark can be a comma.
        if (size < 1024)
            return size + " B";
        if (size < 1024 * 1024)
            return String.format("%.1f KB", size / 1024.0);
        return String.format("%.1f MB", size / (1024.0 * 1024.0));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getDate() {
        return new Date(time);
    }

    /**
     * The date and time in the device's short formats; withDate false gives the time only.
     */
    public String getFormattedTime(Context context, boolean withDate) {
        Date date = getDate();
        String timeText = DateFormat.getTimeFormat(context).format(date);
        return withDate ? DateFormat.getDateFormat(context).format(date) + " " + timeText : timeText;
    }

    public String getTimeString() {
        // Uses the default locale's short date and time, unlike getFormattedTime, which follows
        // the device's format settings.
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(getDate());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPendingUpload() {
        return status == 3 || status == 10;
    }

    public String getContactKey() {
        return contactKey;
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * The contact's name after loadContact, otherwise the name stored with the recording.
     */
    public String getContactName() {
        return contactName;
    }

    public boolean isContactLoaded() {
        return contactLoaded;
    }

    public boolean isContactEditable() {
        return editable != 0;
    }

    /**
     * Looks the phone number up in the contacts and keeps the contact's key, id and name. Without
     * a match the key is "" and the id 0.
     */
    public void loadContact(Context context) {
        // Set first, so an empty number also counts as loaded; in that case the key, id and name
        // keep their earlier values.
        contactLoaded = true;
        if (phoneNumber.isEmpty())
            return;
        // Uri.encode stops characters such as '+' and '#' from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] columns = {ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactKey = emptyIfNull(cursor.getString(0));
                contactId = cursor.getLong(1);
                // When several contacts share the number, only the first match is used.
                contactName = emptyIfNull(cursor.getString(2));
            } else {
                // No match clears the key and id but keeps contactName, so the stored name still
                // shows.
                contactKey = "";
                contactId = 0;
            }
        }
    }

    public int getCallType() {
        return callType;
    }

    public int getRecordingDuration() {
        return duration;
    }

    /**
     * Example: 125000 ms gives "2:05".
     */
    public String getDurationString() {
        return RecordingUtils.formatDuration(duration);
    }

    public String getCommentSubject() {
        return commentSubject;
    }

    public String getCommentBody() {
        return commentBody;
    }

    public int getCloudLocation() {
        return cloudLocation;
    }

    public boolean isInCloud() {
        // Example: location 2 is in both places, so isInCloud and hasLocalFile are both true;
        // location 1 makes hasLocalFile false.
        return cloudLocation == 1 || cloudLocation == 2;
    }

    public boolean hasLocalFile() {
        // Any value but 1 counts as local, 0 and 2 included.
        return cloudLocation != 1;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getCloudMetaPath() {
        return cloudMetaPath;
    }

    public int getEditable() {
        return editable;
    }

    public int getRecMode() {
        return recMode;
    }

    public boolean isBuiltInRecording() {
        return recMode == 2;
    }

    public int getRecordingFileLocation() {
        return recordingFileLocation;
    }

    /**
     * size 1 is the large photo, 2 the small thumbnail. Returns null when the contact or its photo
     * is missing.
     */
    public static Bitmap loadContactPhoto(String contactKey, Context context, int size) {
        // Delegates with preferHighres false, so the size alone chooses the photo.
        return loadContactPhoto(contactKey, context, size, false);
    }

    public static Bitmap loadContactPhoto(String contactKey, Context context, int size, boolean preferHighres) {
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactKey);
            Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
            // lookupContact gives null when the key matches no contact, and the method then
            // returns null.
            if (contactUri == null)
                return null;
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    contactUri, size == 1 || preferHighres);
            if (in == null)
                return null;
            // decodeStream gives null for data it cannot decode, and that null is passed on as no
            // photo.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Logger.error("Recording", "Failed to load contact photo", e);
            return null;
        }
    }
}
