/*
 * Saves and restores the device's recording lists as a JSON file, gzip by default, named recs.bak
 * in a backup directory on external storage. save hands the inbox and saved lists to writeBackup,
 * which also records the current pro flag and inbox limit. restore reads the file from the current
 * or legacy directory and fills inbox, saved, inboxMaxRecLimit and pro. Callers then read these
 * through getInbox, getSaved and applyInboxLimit, so restore must succeed first. The static
 * helpers find the file and report its date without an instance.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.builtinrecorder.BuiltInRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalBackup {
    /**
     * Same encoding codes as CloudListStore: 0 plain, 1 gzip, 2 Base64. Only 1 is decoded when
     * reading.
     */
    protected int format = 1;
    private Context context;
    /**
     * inbox, saved and inboxMaxRecLimit stay null or 0 until readBackup has run.
     */
    private List<Recording> inbox;
    private List<Recording> saved;
    private int inboxMaxRecLimit;
    /**
     * The pro flag as recorded in the backup file, not the current install's.
     */
    boolean pro;

    public LocalBackup(Context context) {
        this.context = context;
    }

    /**
     * Builds the whole document in memory and returns its encoded byte count, for example the
     * compressed size when format is 1. Root keys are version, pro, inbox, saved and
     * inbox_max_rec_limit.
     */
    private int writeBackup(OutputStream outputStream, List<Recording> inbox, List<Recording> saved) throws IOException {
        org.json.simple.JSONObject rootObject = new org.json.simple.JSONObject();
        rootObject.put("version", "2.1");
        rootObject.put("pro", Settings2.isPro(context));
        JSONArray inboxArray = new JSONArray();
        for (Recording rec : inbox) {
            org.json.simple.JSONObject recObj = new org.json.simple.JSONObject();
            putRecording(rec, recObj);
            inboxArray.put(recObj);
        }

        rootObject.put("inbox", inboxArray);
        JSONArray savedArray = new JSONArray();
        for (Recording rec : saved) {
            org.json.simple.JSONObject recObj = new org.json.simple.JSONObject();
            putRecording(rec, recObj);
            savedArray.put(recObj);
        }

        rootObject.put("saved", savedArray);
        putInboxLimit(rootObject);
        PrintWriter writer = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        switch (format) {
            case 0:
                writer = new PrintWriter(buffer);
                break;
            case 1:
                writer = new PrintWriter(new GZIPOutputStream(buffer));
                break;
            case 2:
                writer = new PrintWriter(new android.util.Base64OutputStream(buffer, android.util.Base64.NO_WRAP));
                break;
        }

        writer.print(rootObject.toString());
        // Closing first flushes the gzip or Base64 trailer into buffer, so size and the copied bytes
        // include it.
        writer.close();
        int size = buffer.size();
        // Copies the finished bytes without closing outputStream; save closes it.
        buffer.writeTo(outputStream);
        return size;
    }

    /**
     * Checks only the directory for the current pro or non-pro install, never the legacy one.
     */
    public static boolean backupExists(Context context) {
        String backupDir = getBackupDir(context);
        File file = new File(backupFilePath(backupDir));
        return file.exists();
    }

    /**
     * Pro and non-pro installs use separate hidden directories under external storage.
     */
    private static String getBackupDir(Context context) {
        String backupPath = String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), Settings2.isPro(context) ? ".examplevendor/.callrecorderpro/backup" : ".examplevendor/.callrecorder/backup");
        return backupPath;
    }

    /**
     * Always the non-pro directory, whatever Settings2.isPro says.
     */
    private static String getLegacyBackupDir() {
        return String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), ".examplevendor/.callrecorder/backup");
    }

    public List<Recording> getInbox() {
        return inbox;
    }

    public List<Recording> getSaved() {
        return saved;
    }

    /**
     * With legacy true, a pro install reads the non-pro file instead of its own. Returns false
     * when the file is absent. The backup date is only logged.
     */
    public boolean restore(boolean legacy) throws IOException, JSONException {
        String backupDir = getBackupDir(context);
        Date backupDate = backupDate(context, legacy);
        Log.d("CRBackup", String.valueOf(backupDate));
        File backupFile = new File(String.format("%s/%s", legacy?getLegacyBackupDir():backupDir, "recs.bak"));
        if (!backupFile.exists()) {
            return false;
        }

        // readBackup closes its stream too; closing the FileInputStream again here is harmless.
        InputStream backupStream = new FileInputStream(backupFile);
        try {
            readBackup(backupStream);
        } finally {
            backupStream.close();
        }
        return true;
    }

    /**
     * "path" holds the full file path and "filepath" holds it relative to the recording directory;
     * parseRecordings prefers "filepath". Unlike CloudListStore, rec_mode and
     * recording_file_location are stored.
     */
    private void putRecording(Recording rec, org.json.simple.JSONObject obj) {
        obj.put("path", rec.getFilePath());
        obj.put("filepath", RecordingUtils.relativeToRecordingPath(context, rec.getFilePath()));
        obj.put("phonenumber", rec.getPhoneNumber());
        obj.put("date", rec.getDate().getTime());
        obj.put("size", rec.getSize());
        obj.put("contact", "");
        obj.put("recording_duration", rec.getRecordingDuration());
        obj.put("duration", RecordingUtils.formatDuration(rec.getRecordingDuration()));
        obj.put("calltype", rec.getCallType());
        obj.put("comment_subject", rec.getCommentSubject());
        obj.put("comment_body", rec.getCommentBody());
        obj.put("editable", rec.getEditable());
        obj.put("rec_mode", rec.getRecMode());
        obj.put("recording_file_location", rec.getRecordingFileLocation());
    }

    private void putInboxLimit(org.json.simple.JSONObject object) {
        object.put("inbox_max_rec_limit", RecordingUtils.getInboxMaxLimit(context));
    }

    /**
     * Only raises the limit. For example, a backup limit of 50 with a current limit of 30 stores
     * "50"; 20 over 30, or 0 before a restore, changes nothing.
     */
    public void applyInboxLimit() {
        int currentLimit = RecordingUtils.getInboxMaxLimit(context);
        if (inboxMaxRecLimit > 0 && inboxMaxRecLimit > currentLimit) {
            RecordingUtils.setString(context, "inbox_max_rec_limit", new Integer(inboxMaxRecLimit).toString());
        }

    }

    /**
     * Builds recordings with status 0 and empty cloud paths. Entries whose file is not on the
     * device are dropped silently, so the result can be shorter than the array.
     */
    private List<Recording> parseRecordings(JSONArray recordingsArray) throws JSONException {
        List<Recording> recordings = new ArrayList<Recording>();
        for (int i = 0; i < recordingsArray.length(); i++) {
            JSONObject recObj = new JSONObject(recordingsArray.getString(i));
            String path = recObj.getString("path");
            try {
                path = recObj.getString("filepath");
            } catch (JSONException e) {
                // keep "path" when "filepath" is missing
            }
            String phoneNumber = recObj.getString("phonenumber");
            Date date = new Date(recObj.getLong("date"));

            String duration = "";
            if (!recObj.isNull("duration")) {
                duration = recObj.getString("duration");
            }

            // Prefers the numeric duration and parses the formatted string only when the number is
            // null or absent.
            int recDuration = recObj.isNull("recording_duration")?RecordingUtils.parseDuration(duration):recObj.getInt("recording_duration");

            int editable = 0;
            if (!recObj.isNull("editable")) {
                editable = recObj.getInt("editable");
            }

            long callType = recObj.getLong("calltype");
            String commentSubject = recObj.getString("comment_subject");
            String commentBody = recObj.getString("comment_body");


            // -1 stands for a record written without a recording mode.
            int recMode = -1;
            try {
                recMode = recObj.getInt("rec_mode");
            } catch (JSONException e) {
                Log.d("CRBackup", "No external attribute", e);
            }


            int recordingFileLocation = BuiltInRecorder.mode;
            try {
                recordingFileLocation = recObj.getInt("recording_file_location");
            } catch (JSONException e) {
                Log.d("CRBackup", "No external attribute", e);
            }

            // Adds a slash only when needed: "a.amr" and "/a.amr" both end as the recording path
            // plus "/a.amr".
            String fileName = RecordingUtils.getRecordingPath(context) + (path.startsWith("/")?"":"/") + path;
            File file = new File(RecordingUtils.resolveSdcardPath(fileName));
            if (file.exists()) {
                recordings.add(new Recording("", fileName, phoneNumber, date.getTime(), (int) callType, recDuration, commentSubject,
                        commentBody, 0, "", "", editable, recMode, recordingFileLocation));
            }
        }

        return recordings;
    }

    /**
     * The required keys are read in order. A file missing "inbox_max_rec_limit" or "pro" throws
     * after inbox and saved have already been replaced.
     */
    private void readBackup(InputStream inputStream) throws IOException, JSONException {

        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        org.json.simple.JSONObject jsonRoot;
        InputStream readerInputStream = format == 1?new GZIPInputStream(inputStream):inputStream;
        try {
            jsonRoot = (org.json.simple.JSONObject) parser.parse(new InputStreamReader(readerInputStream));
        } catch (org.json.simple.parser.ParseException e) {
            throw new JSONException(e.toString());
        } finally {
            readerInputStream.close();
        }
        JSONObject backupObject = new JSONObject(jsonRoot.toJSONString());
        inbox = parseRecordings(backupObject.getJSONArray("inbox"));
        saved = parseRecordings(backupObject.getJSONArray("saved"));
        // The key is read with getInt, so a missing limit throws instead of defaulting.
        inboxMaxRecLimit = backupObject.getInt("inbox_max_rec_limit");
        pro = backupObject.getBoolean("pro");
    }

    /**
     * Appends "/recs.bak" to the given directory.
     */
    public static String backupFilePath(String path) {
        return String.format("%s/%s", path, "recs.bak");
    }

    /**
     * Uses the file's last-modified time as the backup date and returns null when no file exists.
     */
    public static Date backupDate(Context context, boolean legacy) {
        String backupDir = legacy?getLegacyBackupDir():getBackupDir(context);
        String filePath = backupFilePath(backupDir);
        File file = new File(filePath);
        Date date = null;
        if (file.exists()) {
            date = new Date(file.lastModified());
        }

        return date;
    }

    /**
     * mkdirs creates any missing parents. If the directory still cannot be used, FileOutputStream
     * throws. An existing recs.bak is overwritten, and the stream is closed even when writing
     * fails.
     */
    public void save(List<Recording> inbox, List<Recording> saved) throws IOException {
        String backupPath = getBackupDir(context);
        File dir = new File(backupPath);
        dir.mkdirs();
        FileOutputStream fileOut = new FileOutputStream(backupFilePath(backupPath));
        try {
            writeBackup(fileOut, inbox, saved);
        } finally {
            fileOut.close();
        }

    }
}
