/*
 * Imports recordings from a device's built-in call recorder into the recording database. On
 * Android P and later, the single instance from getInstance picks a recording directory and a
 * file-name parser by manufacturer. setCallInfo stores the finished call's number, type and time
 * window. collectNewRecordings then lists files newer than two stored dates, gives each a number
 * and inserts it as a row. handleRecordings gives rows whose number is on the auto-save list a
 * status, moves or copies their files through moveRecording and may request a sync. scheduleRetry
 * repeats scans on a one-thread scheduler through RetryScanTask, which reads the call fields
 * directly.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.solsalia.callrecordercore.AppSettings;
import com.solsalia.callrecordercore.AutoSaveContacts;
import com.solsalia.callrecordercore.CallTypeLabels;
import com.solsalia.callrecordercore.DeviceUtils;
import com.solsalia.callrecordercore.FileNameBuilder;
import com.solsalia.callrecordercore.Logger;
import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.cloud.CloudService;
import com.solsalia.callrecordercore.cloud.CloudServiceSelector;
import com.solsalia.callrecordercore.cloud.SyncService;
import com.solsalia.callrecordercore.platform.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * BuiltInRecorder imports recordings made by a device's built-in call recorder. The recorder's directory is
 * scanned for new files, which are stored as recordings. A device specific {@link NumberParser} may extract
 * the phone number of the call from the file name.
 */
public class BuiltInRecorder {

    /**
     * Created lazily by getInstance and never replaced, so the context and database of the first
     * caller serve every later call.
     */
    private static BuiltInRecorder instance;

    /**
     * Created at the end of initParser with a single thread, so the RetryScanTask runs that
     * scheduleRetry queues execute one at a time.
     */
    private ScheduledThreadPoolExecutor scheduler;

    /**
     * Package-private so RetryScanTask can pass it back into collectNewRecordings.
     */
    Context context;
    /**
     * String representing a path to location where call recordings are expected to be found. Set via the
     * initParser method.
     */
    private String recordingDirectory = "";
    /**
     * String representing the name of the external call recorder app package. Set via the initParser method.
     */
    private String recorderPackage = "";
    /**
     * String representing the name settings activity of the external call recorder app.
     */
    private String settingsActivity = "";
    /**
     * Supplies the manufacturer name that initParser compares against each branch.
     */
    private DeviceInfo deviceInfo = null;

    /**
     * Stays null when the SDK is below P or no manufacturer branch matches; the scan path then
     * saves rows without parsing file names.
     */
    private NumberParser activeParser = null;
    private RecordingDatabase recordingDb;
    /**
     * Number of the last call given to setCallInfo; on legacy devices it is assigned to recordings
     * that fall inside the call window.
     */
    private String currentNumber = "";

    /**
     * These three are written by setCallInfo and read by RetryScanTask and isInCallWindow. Before
     * any call they are 0, so the window runs from -5000 to 5000 ms and every real file counts as
     * outside it.
     */
    int callType = 0;
    long callStartMillis = 0;
    long callEndMillis = 0;

    /**
     * Set by scheduleRetry and cleared at the start of each RetryScanTask run, so it only refers
     * to a scan still waiting.
     */
    ScheduledFuture scheduledTask;

    public static int defaultMode;
    /**
     * Passed as the last argument of every insertRecording made by saveRecording.
     */
    public static int mode = 1;

    /**
     * initParser must run before setRecordingDirectory, because initParser is what fills
     * recordingDirectory. The parser's enabled state comes from use_number_parser, which defaults
     * to true.
     */
    private BuiltInRecorder(Context context) {
        this.context = context;

        recordingDb = new RecordingDatabase(context);
        deviceInfo = new DeviceInfo(context);
        boolean enabled = RecordingUtils.getBoolean2(context, "use_number_parser", true);
        initParser(enabled);
        recordingDb.setRecordingDirectory(recordingDirectory);
    }

    /**
     * Called only for timer scans from handleRecordings. With immediate_action on, it sets
     * immediate mode 2, opens the recording details and closes the database.
     */
    private void applyImmediateAction() {
        boolean immediateEnabled = RecordingUtils.getBoolean2(context, "immediate_action", false);
        if (!immediateEnabled)
            return;
        recordingDb.setImmediateRecMode(2);
        RecordingUtils.openRecordingDetails(context, recordingDb);
        recordingDb.close();
    }

    public boolean hasParser() {
        return null != activeParser;
    }

    public void setParserEnabled(boolean enabled) {
        activeParser.setEnabled(enabled);
    }

    /**
     * True only when initParser chose a directory and that directory exists on storage; no file
     * inside it is checked.
     */
    public boolean recordingExists() {
        if (recordingDirectory.isEmpty())
            return false;
        File file = new File(recordingDirectory);
        return file.exists();
    }

    public boolean hasDirectory() {
        return !recordingDirectory.isEmpty();
    }

    public static BuiltInRecorder getInstance(Context context) {
        if (null == instance)
            instance = new BuiltInRecorder(context);
        return instance;
    }

    private void markMessageShown(Context context) {
        RecordingUtils.setBoolean(context, "built_in_recorder_message_flag", true);
    }

    /**
     * Only Android P and later get a recorder. On older versions, or for an unmatched
     * manufacturer, the directory, package and settings activity keep their previous values (empty
     * at construction) and activeParser is not set, so hasDirectory and hasParser stay false. The
     * scheduler is built in every case.
     */
    public void initParser(boolean useParser) {
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.P) {
            // Each branch matches the device manufacturer and sets the directory, the recorder
            // package, the settings activity and the parser for that recorder's file names.
            if (deviceInfo.getManufacturer().equalsIgnoreCase(RecordingUtils.rot13Prefix("FNZFHATN_ONTO_DEVICE_LAUNCH", 7))) {
                recordingDirectory = Environment.getExternalStorageDirectory().toString() + "/Call";
                recorderPackage = "com.android.phone";
                settingsActivity = "com.samsung.telephony.phone.activities.SamsungCallSettingsActivity";
                SamsungNumberParser numberParser = new SamsungNumberParser(context);
                useParser(numberParser, useParser);
            } else if (deviceInfo.getManufacturer().equalsIgnoreCase(RecordingUtils.rot13Prefix("BARCYHFYN_ONTO_DEVICE_LAUNCH", 7))) {
                recordingDirectory = Environment.getExternalStorageDirectory().toString() + "/Record/PhoneRecord";
                recorderPackage = "";
                settingsActivity = "";
                ContactNumberParser numberParser = new ContactNumberParser(context);
                useParser(numberParser, useParser);
            } else if (deviceInfo.getManufacturer().equalsIgnoreCase(RecordingUtils.rot13Prefix("KVNBZVLN_CONNECTION_DEVICE_LAUNCH", 6))) {
                recordingDirectory = Environment.getExternalStorageDirectory().toString() + "/MIUI/sound_recorder/call_rec";
                recorderPackage = "com.android.phone";
                settingsActivity = "com.android.phone.settings.CallRecordSetting";
                MiuiNumberParser numberParser = new MiuiNumberParser(context);
                useParser(numberParser, useParser);
            } else if (deviceInfo.getManufacturer().equalsIgnoreCase(RecordingUtils.rot13Prefix("UHNJRV_CONNECTION_DEVICE_LAUNCH", 6))) {
                recordingDirectory = Environment.getExternalStorageDirectory().toString() + "/Sounds/CallRecord";
                recorderPackage = "com.android.phone";
                settingsActivity = "com.android.phone.MSimCallFeaturesSetting";
                UnderscoreNumberParser numberParser = new UnderscoreNumberParser(context);
                useParser(numberParser, useParser);
            } else if (deviceInfo.getManufacturer().equalsIgnoreCase(RecordingUtils.rot13Prefix("BCCBVLN_CONNECTION_DEVICE_LAUNCH", 4))) {
                recordingDirectory = Environment.getExternalStorageDirectory().toString() + "/Recordings/Call Recordings";
                recorderPackage = "";
                settingsActivity = "";
                ContactNameParser numberParser = new ContactNameParser(context);
                useParser(numberParser, useParser);
            } else if (deviceInfo.getManufacturer().equalsIgnoreCase(RecordingUtils.rot13Prefix("IVIBVLN_CONNECTION_DEVICE_LAUNCH", 4))) {
                recordingDirectory = Environment.getExternalStorageDirectory().toString() + "/Record/Call";
                recorderPackage = "com.android.incallui";
                settingsActivity = "com.android.incallui.record.CallRecordSetting";
                InCallUiNumberParser numberParser = new InCallUiNumberParser(context);
                useParser(numberParser, useParser);
            }
        }
        scheduler = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * Two stored dates gate the scan. The directory's own modified time skips all work when
     * nothing changed since the last scan, and RecordingFileFilter keeps only supported audio
     * files newer than the last recording handled. A missing directory reports lastModified 0,
     * which never exceeds the stored value (default 0), so null comes back. Null is also returned
     * when the filter keeps nothing, so callers never see an empty list.
     */
    private ArrayList<BuiltInRecorder.RecordingEntry> scanRecordingDirectory(Context context) {
        File folder = new File(recordingDirectory);
        long folderModified = folder.lastModified();
        long folderLastModified = RecordingUtils.getLong2(context, "built_in_recorder_directory_last_recording_date", 0L);
        if (folderModified <= folderLastModified)
            return null;

        // Remember the new folder modified date
        RecordingUtils.setLong(context, "built_in_recorder_directory_last_recording_date", folderModified);

        RecordingFileFilter recordingFileFilter = new RecordingFileFilter(context);

        // List the recording files newer than the last one handled
        File[] newRecordingSources = folder.listFiles(recordingFileFilter);

        // The newest accepted date is stored before any file is saved, so files listed here are
        // skipped by every later scan. Example: stored date 1000 and files modified at 900 and
        // 1500 give only the 1500 file, and 1500 is stored.
        RecordingUtils.setLong(context, "built_in_recorder_last_recording_date", recordingFileFilter.getNewestModified());

        ArrayList<BuiltInRecorder.RecordingEntry> newRecordingFiles = new ArrayList<BuiltInRecorder.RecordingEntry>();
        if (newRecordingSources.length > 0) {
            for (File sourceFile : newRecordingSources) {
                String path = sourceFile.getAbsolutePath();
                String name = sourceFile.getName();
                long lastModified = sourceFile.lastModified();
                BuiltInRecorder.RecordingEntry entry = new RecordingEntry(path, name, lastModified);
                newRecordingFiles.add(entry);
            }
            return newRecordingFiles;
        }
        return null;
    }

    public String getRecorderPackage() {
        return recorderPackage;
    }

    /**
     * Creates the target's parent folders, then renames. moveRecording judges the outcome
     * afterwards by checking whether the target exists.
     */
    private void moveFile(File source, File dest) {
        File directory = dest.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        source.renameTo(dest);
    }

    /**
     * Keeps the parser and applies the enabled flag that the constructor read from
     * use_number_parser.
     */
    private void useParser(NumberParser activeParser, boolean useParser) {
        this.activeParser = activeParser;
        activeParser.setEnabled(useParser);
    }

    public String getSettingsActivity() {

        return settingsActivity;
    }

    /**
     * Inner class, so each entry refers to its recorder. recordingId holds what saveRecording
     * returns, the inserted row id, which handleRecordings passes to updateRecordingStatus.
     */
    public class RecordingEntry {
        private String path = null;
        private String fileName = null;
        private long lastModified = 0;
        private Integer recordingId;
        /**
         * Empty until collectNewRecordings sets it; handleRecordings looks this value up in the
         * auto-save list.
         */
        private String parsedNumber = "";

        public RecordingEntry(String path, String fileName, long lastModified) {
            this.path = path;
            this.fileName = fileName;
            this.lastModified = lastModified;
        }

        public void setRecordingId(Integer recordingId) {
            this.recordingId = recordingId;
        }

        public String getPath() {
            return path;
        }

        public long getLastModified() {
            return lastModified;
        }

        public String getParsedNumber() {
            return parsedNumber;
        }

        public Integer getRecordingId() {
            return recordingId;
        }
        public void setParsedNumber(String parsedNumber) {
            this.parsedNumber = parsedNumber;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Scans the recording directory for new recordings. and collects them into a list
     *
     * @param context
     */
    public ArrayList<BuiltInRecorder.RecordingEntry> collectNewRecordings(Context context, int type, long startOfCallCurrentTimeMillis, long endOfCallCurrentTimeMillis, boolean scanFinalIfMissing) {
        // After the use_number_parser flag is set, a scan with no new files returns null.
        // Otherwise each entry gets a number: on legacy devices a recording inside the call window
        // takes currentNumber; in every other case the parser is used when present and
        // isParserActive allows it. The same entries come back with their row ids set. The call
        // window comes from the setCallInfo fields, while type and times are passed through to
        // saveRecording.
        ArrayList<BuiltInRecorder.RecordingEntry> newRecordingFiles = scanRecordingDirectory(context);

        if (null == newRecordingFiles) {
            markMessageShown(context);
            return null;
        }
        ArrayList<BuiltInRecorder.RecordingEntry> processed = new ArrayList<>();

        for (BuiltInRecorder.RecordingEntry entry : newRecordingFiles) {
            // each recording starts without a number, so none carries over from the file before
            String parsedNumber = "";
            boolean isInCallTime = isInCallWindow(entry);
            if (isInCallTime && DeviceUtils.isLegacyDevice()) {
                parsedNumber = currentNumber;
            } else {
                if (null != activeParser && activeParser.isParserActive(isInCallTime)) {
                    parsedNumber = activeParser.parse(entry.getFileName());
                }
            }
            entry.setParsedNumber(parsedNumber);
            // saveRecording returns 0 for an entry with an empty path, so such an entry carries id
            // 0.
            Integer recordingId = saveRecording(context, entry, parsedNumber, type, startOfCallCurrentTimeMillis, endOfCallCurrentTimeMillis, scanFinalIfMissing);
            entry.setRecordingId(recordingId);
        }
        return newRecordingFiles;
    }

    /**
     * The start time is the file's modified time minus its media duration, and that start becomes
     * the row's date. Example: a file modified at 160000 ms and lasting 50000 ms started at 110000
     * ms. A recording outside the call window is saved with type 2 whatever type was passed.
     */
    private int saveRecording(Context context, BuiltInRecorder.RecordingEntry source, String parsedNumber, int type, long startOfCallCurrentTimeMillis, long endOfCallCurrentTimeMillis, boolean scanFinalIfMissing) {


        String sourcePath = source.getPath();
        long lastModified = source.getLastModified();

        int durationMs = RecordingUtils.getMediaDuration(context, sourcePath);
        long start = lastModified - durationMs;

        boolean isInCallTime = isInCallWindow(source);
        int saveType = type;
        if (!isInCallTime) {
            saveType = 2;
        }
        int isFlagged = 0;
        // A row is written only for a non-empty path; otherwise 0 is returned and nothing is
        // inserted.
        if (!sourcePath.isEmpty()) {
            String phoneNumber;
            // Reads as (parser present and active) or type 0. Either case keeps the parsed number,
            // so type 0 with no parser stores the empty string. Any other case uses the Settings2
            // default number.
            if (null != activeParser && activeParser.isParserActive(isInCallTime) || 0 == saveType) {
                phoneNumber = parsedNumber;
            } else {
                phoneNumber = Settings2.defaultNumber;
            }
            String contact_name = "";
            // A null number means the parser found none: the row is flagged and stored with an
            // empty number. On non-legacy devices a found number takes the parser's own flag
            // instead.
            if (null != phoneNumber) {
                contact_name = CallTypeLabels.getLabel(context, phoneNumber, saveType);
                if (!DeviceUtils.isLegacyDevice()) {
                    if (null != activeParser) {
                        isFlagged = activeParser.isFlagged() ? 1 : 0;
                    }
                }
            } else {
                 isFlagged = 1;
                 phoneNumber = "";
            }

            Date date = new Date(start);
            recordingDb.openWrite();
            // Recording mode 2 marks the row as a built-in recorder import; moveRecording acts
            // only on rows with that mode.
            int id = recordingDb.insertRecording("", sourcePath, phoneNumber, saveType, contact_name, isFlagged, date, 2, BuiltInRecorder.mode);
            updateDuration(recordingDb, id, durationMs);
            recordingDb.close();
            // Only RetryScanTask passes true, which saves AppSettings after each inserted row.
            if (scanFinalIfMissing) {
                AppSettings.getInstance(context).save();
            }
            return id;
        }
        return 0;
    }

    /**
     * Uses the same start estimate as saveRecording and allows 5 seconds on either side of the
     * stored call. The media duration is read again on each call. Example: for a call from 100000
     * to 160000 ms, a start of 96000 ms is inside (the lower limit is 95000), and a start of
     * 166000 ms is outside (the upper limit is 165000).
     */
    private boolean isInCallWindow(BuiltInRecorder.RecordingEntry source) {
        String sourcePath = source.getPath();
        long lastModified = source.getLastModified();
        int durationMs = RecordingUtils.getMediaDuration(context, sourcePath);
        long start = lastModified - durationMs;
        return start  >= callStartMillis - 5000L && start <= callEndMillis + 5000L;
    }

    /**
     * On a database error the failure is logged and the row keeps its inserted values.
     */
    private void updateDuration(RecordingDatabase recordingDb, int id, int duration) {
        try {
            recordingDb.updateRecordingDuration(id, duration);
        } catch (SQLiteException e) {
            Logger.error("BuiltinRecorder", "Failed to update recording duration", e);
        }
    }

    /**
     * Moves or copies a built-in recorder recording to its target path and updates the database once the file
     * exists there.
     *
     * @param db
     * @param recording
     */
    public void moveRecording(RecordingDatabase db, Recording recording) {
        // Only rows inserted by saveRecording carry recording mode 2; any other row is left
        // untouched.
        if (recording.getRecMode() != 2) {
            return;
        }
        String recordingName = recording.getFileName();
        Date recordingDate = recording.getDate();
        // Takes the text after the last dot; since lastIndexOf gives -1 when there is no dot, the
        // whole name becomes the extension.
        String extName = recordingName.substring(recordingName.lastIndexOf(".") + 1);
        String phoneNumber = recording.getPhoneNumber();
        int callType = recording.getCallType();

        String sourcePath = recording.getFilePath();
        String targetPath = FileNameBuilder.build(context, phoneNumber, callType, extName, recordingDate);

        try {
            // If either path is empty, neither a move nor a copy happens, though the existence
            // check below can still find a target already present.
            if (!sourcePath.isEmpty() && !targetPath.isEmpty()) {
                // With managed_built_in_recorder on, the source is renamed away. Otherwise it is
                // copied and stays in the recorder's folder.
                if (RecordingUtils.getBoolean2(context, "managed_built_in_recorder", false)) {
                    moveFile(new File(sourcePath), new File(targetPath));
                } else {
                    copyFile(new File(sourcePath), new File(targetPath));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A copy that failed partway leaves no truncated target behind.
            new File(targetPath).delete();
        }
        // Success is judged by the target existing, so the path and status change only when the
        // file is really there.
        if (new File(targetPath).exists()) {
            // fix path
            db.updatePath(sourcePath, targetPath);

            // Status 10, set for rows that can sync, becomes 3 and is committed here. Status 9
            // becomes 11. Any other status is kept, even though the path has already been updated.
            if (recording.getStatus() == 10) {
                recording.setStatus(3);
                db.updateStatus(recording.getId(), 3);
                db.commit();
            } else if (recording.getStatus() == 9) {
                recording.setStatus(11);
                db.updateStatus(recording.getId(), 11);
            }
        }
        return;
    }

    /**
     * Copies in 1 KiB chunks until read reports no more bytes, and try-with-resources closes both
     * streams. An IOException propagates to moveRecording, which deletes the target.
     */
    private void copyFile(File source, File dest) throws IOException {
        File directory = dest.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        try (FileInputStream sourceStream = new FileInputStream(source);
             FileOutputStream destStream = new FileOutputStream(dest)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = sourceStream.read(buf)) > 0) {
                destStream.write(buf, 0, len);
            }
        }
    }

    /**
     * Starts BuiltInRecorderIntentService with action 1, an immediate scan. A SecurityException
     * from starting the service is only logged.
     */
    public static void startScan(Context c) {
        Intent intent = new Intent(c, BuiltInRecorderIntentService.class);
        intent.putExtra("action", 1);
        try {
            RecordingUtils.startServiceCompat(c, intent);
        } catch (SecurityException se) {
            Log.d("BuiltinRecorder", "SecurityException in start UtilsIntentService");
        }
    }
    /**
     * Action 2 carries the finished call's number, type and times; the service passes them to
     * setCallInfo and then schedules the retry scans.
     */
    public static void startCallHandling(Context c, String currentCallNumber, int currentCallType, long startOfCallCurrentTimeMillis, long endOfCallCurrentTimeMillis) {
        Intent intent = new Intent(c, BuiltInRecorderIntentService.class);
        intent.putExtra("action", 2);
        intent.putExtra("phoneNumber", currentCallNumber);
        intent.putExtra("currentCallType", currentCallType);
        intent.putExtra("startOfCallCurrentTimeMillis", startOfCallCurrentTimeMillis);
        intent.putExtra("endOfCallCurrentTimeMillis", endOfCallCurrentTimeMillis);
        try {
            RecordingUtils.startServiceCompat(c, intent);
        } catch (SecurityException se) {
            Log.d("BuiltinRecorder", "SecurityException in start UtilsIntentService");
        }
    }

    /**
     * Must run before scheduleRetry for a call, because RetryScanTask reads these fields only when
     * it executes.
     */
    public void setCallInfo(String phoneNumber, int callType, long startOfCallCurrentTimeMillis, long endOfCallCurrentTimeMillis) {
        currentNumber =  phoneNumber;
        this.callType =  callType;
        this.callStartMillis =  startOfCallCurrentTimeMillis;
        this.callEndMillis  = endOfCallCurrentTimeMillis;
    }

    /**
     * Zero ends a chain. Each RetryScanTask run schedules the next one with one fewer retry, so a
     * chain started with 8 makes at most 8 scans.
     */
    public void scheduleRetry(int retries, int delayMs, boolean keepRetrying) {
        if (retries == 0) {
            return;
        }
        scheduledTask =
                scheduler.schedule(
                        new RetryScanTask(this, retries, keepRetrying, delayMs),
                        delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * A null list is allowed and skips the loop. Each entry whose parsed number is on the
     * auto-save list gets a status, is moved and may be synced. Only timer scans then run
     * applyImmediateAction.
     */
    public void handleRecordings(ArrayList<BuiltInRecorder.RecordingEntry> recordings, boolean fromTimer) {
        if (recordings != null) {
            for (BuiltInRecorder.RecordingEntry entry : recordings) {
                if (shouldAutoSave(entry.getParsedNumber())) {
                    updateRecordingStatus(entry.getRecordingId());
                }
            }
        }
        if (fromTimer) {
            applyImmediateAction();
        }
    }

    /**
     * The cloud service is disconnected before isLinked and isAvailable are read. A missing
     * service counts as neither, so its rows always get status 9. The row is reset before its
     * status changes, and the database stays open through moveRecording and any sync request until
     * the close at the end.
     */
    private void updateRecordingStatus(int id) {
        CloudService service = new CloudServiceSelector(context).createService();
        boolean linked = false;
        boolean available = false;
        if (service != null) {
            service.disconnect();
            linked = service.isLinked();
            available = service.isAvailable();
        }
        recordingDb.openWrite();
        Recording recording = recordingDb.getRecording(id);
        recordingDb.resetRecording(recording);
        // Recordings that can sync get status 10 and the others get 9; moveRecording below
        // advances both.
        if ((linked || available) && Settings2.isSyncEnabled(context)) {
            recordingDb.updateStatus(recording.getId(), 10);
            recordingDb.commit();
        } else {
            recordingDb.updateStatus(recording.getId(), 9);
            recordingDb.commit();
        }
        // Read back with its new status, which moveRecording advances.
        Recording moved = recordingDb.getRecording(id);
        moveRecording(recordingDb, moved);
        // One now waiting for its upload goes to the logged-in service at once.
        if (service != null && service.isLoggedIn() && moved.isPendingUpload()) {
            SyncService.requestSync(context, id);
        }
        recordingDb.close();
    }

    public boolean shouldAutoSave(String number) {
        // don't do dynamic auto-save if both auto-save and sync are not enabled.
        if (!Settings2.isSyncEnabled(context) && !Settings2.isAutoSaveEnabled(context))
            return false;

        // Check if the number is on the auto-save list
        boolean shouldSave;
        // Any exception while loading or checking the list counts as not on it. The finally block
        // closes the database on every path, including that early return.
        try {
            recordingDb.openRead();
            AutoSaveContacts autoSave = AutoSaveContacts.load(context, "contacts_to_autosave", recordingDb);
            shouldSave = autoSave.contains(context, number);
        } catch (Exception e) {
            return false;
        } finally {
            recordingDb.close();
        }
        return shouldSave;
    }
}
