/*
 * Tests `RecordingListActivity`: the listing order and row texts, opening a recording, refreshing
 * on a broadcast, the settings menu, and the backup that is written when the screen is left and
 * restored after the database is deleted. Recordings are stored directly through
 * `RecordingDatabase` with empty files under a recordings folder on external storage, set in
 * preferences before each test. A restore must bring back only entries whose files still exist,
 * keep their status and paths, and never lower the inbox limit.
 */
package com.solsalia.callrecordercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;
import com.with.recordercalling.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RecordingListActivityTest {
    private Context context;
    private File recordingDir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The recordings folder is stored as the "recording_path" preference so the activity and
        // the backup resolve recording paths against it.
        recordingDir = new File(Environment.getExternalStorageDirectory(), "CallRecordings");
        recordingDir.mkdirs();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("recording_path", recordingDir.getPath()).commit();
    }

    private int store(String file, String number, long time) throws Exception {
        return store(new File(recordingDir, file), number, time);
    }

    /**
     * Creates an empty file first, so the recording counts as existing when a backup is restored.
     */
    private int store(File audio, String number, long time) throws Exception {
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        RecordingDatabase db = new RecordingDatabase(context);
        db.openWrite();
        int id = db.insertRecording("", audio.getPath(), number, 0, "", 0, new Date(time), -1, 1);
        db.close();
        return id;
    }

    /**
     * Builds a fresh row view for the position and returns its first text line.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listsRecordingsNewestFirstAndOpensTheTappedOne() throws Exception {
        store("old.amr", "5551001", 1000000L);
        // Times are in ms: 2000000 sorts first, then 1500000 for the imported row, then 1000000.
        int newest = store("new.amr", "5551002", 2000000L);
        // Imported from a built-in recorder, with the contact name taken from its file name.
        RecordingDatabase db = new RecordingDatabase(context);
        db.openWrite();
        // The name in the fifth argument is shown in place of the number, which is why the second
        // row reads "Ann Lee".
        db.insertRecording("", new File(recordingDir, "imported.m4a").getPath(), "5551009", 0, "Ann Lee", 0, new Date(1500000L), 2, 1);
        db.close();
        RecordingListActivity activity = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.recording_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("5551002", rowText(list, 0));
        assertEquals("Ann Lee", rowText(list, 1));
        assertEquals("5551001", rowText(list, 2));
        TextView when = list.getAdapter().getView(2, null, list).findViewById(android.R.id.text2);
        // The second text line of a row starts with the recording's date in the device's date
        // format.
        assertTrue(when.getText().toString().startsWith(DateFormat.getDateFormat(context).format(new Date(1000000L))));

        list.performItemClick(list, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details screen is told which recording to show through the "id" extra.
        assertEquals(newest, started.getIntExtra("id", -1));
    }

    @Test
    public void refreshBroadcastAndSettingsMenu() throws Exception {
        RecordingListActivity activity = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.recording_list);
        // The list starts empty, so the count of 1 below can only come from the refresh broadcast.
        assertEquals(0, list.getAdapter().getCount());
        store("later.amr", "5551003", 3000000L);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.solsalia.broadcast.refresh_recording_list"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        assertEquals(MainPreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupSavedOnLeavingIsRestoredAfterTheDatabaseIsLost() throws Exception {
        // Raised to 300 before the backup is written, so the restore can be checked against the
        // later value of 100.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("inbox_max_rec_limit", "300").commit();
        int kept = store("kept.amr", "5551004", 4000000L);
        store("gone.amr", "5551005", 5000000L);
        // Imported from a built-in recorder's own folder, outside the recordings folder.
        File imported = new File(Environment.getExternalStorageDirectory(), "Sounds/CallRecord/imported.amr");
        store(imported, "5551007", 4500000L);
        RecordingDatabase db = new RecordingDatabase(context);
        db.updateStatus(kept, 1);
        db.close();
        ActivityController<RecordingListActivity> controller = Robolectric.buildActivity(RecordingListActivity.class).setup();
        // Pausing and stopping the screen writes the backup.
        controller.pause().stop();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("5551004")); // the backup's numbers stay out of the log
        }
        // With its file gone, the third recording must be left out of the restore: 3 stored, 2
        // restored.
        new File(recordingDir, "gone.amr").delete();
        context.deleteDatabase("recordings.db");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("inbox_max_rec_limit", "100").commit();

        RecordingListActivity activity = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        View restore = activity.findViewById(R.id.button_restore_recording_list);
        // The restore button shows only when the database is empty and a backup exists.
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();

        db = new RecordingDatabase(context);
        List<Recording> restored = db.getRecordings();
        db.close();
        assertEquals(2, restored.size());
        restored.sort((a, b) -> a.getPhoneNumber().compareTo(b.getPhoneNumber()));
        assertEquals("5551004", restored.get(0).getPhoneNumber());
        // The saved status of the kept recording must survive the backup.
        assertFalse(restored.get(0).getStatus() == 0);
        assertEquals(new File(recordingDir, "kept.amr").getPath(), restored.get(0).getFilePath());
        assertEquals("5551007", restored.get(1).getPhoneNumber());
        // Paths are compared in canonical form, because the imported file lies outside the
        // recordings folder and its stored path form may differ.
        assertEquals(imported.getCanonicalPath(), new File(restored.get(1).getFilePath()).getCanonicalPath());
        // 300 from the backup replaces 100 because it is higher.
        assertEquals(300, RecordingUtils.getInboxMaxLimit(context));
        ListView list = activity.findViewById(R.id.recording_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void restoreReadsTheDurationTextOfAnOlderBackup() throws Exception {
        // A backup at this fixed location, written in an older format that stores paths relative
        // to the recordings folder.
        File backup = new File(Environment.getExternalStorageDirectory(), ".examplevendor/.callrecorder/backup/recs.bak");
        backup.getParentFile().mkdirs();
        new File(recordingDir, "old.amr").createNewFile();
        try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(backup)), "UTF-8")) {
            out.write("{\"inbox\":[],\"saved\":[{\"filepath\":\"old.amr\",\"path\":\"old.amr\",\"phonenumber\":\"5551008\","
                    + "\"date\":7000000,\"duration\":\"2:05\",\"calltype\":1,\"comment_subject\":\"\",\"comment_body\":\"\"}],"
                    + "\"inbox_max_rec_limit\":0,\"pro\":false}");
        }
        Robolectric.buildActivity(RecordingListActivity.class).setup().get()
                .findViewById(R.id.button_restore_recording_list).performClick();
        // The older backup stores duration as text. "2:05" is 2 × 60 + 5 = 125 s, stored as 125000
        // ms.
        assertEquals(125000, new RecordingDatabase(context).getRecordings().get(0).getRecordingDuration());
    }

    @Test
    public void restoreOnlyRaisesTheInboxLimitAndNeedsABackup() throws Exception {
        RecordingListActivity activity = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        // Without any backup, the restore button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.button_restore_recording_list).getVisibility());

        store("one.amr", "5551006", 6000000L);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("inbox_max_rec_limit", "50").commit();
        // Leaving this instance writes a backup with an inbox limit of 50.
        Robolectric.buildActivity(RecordingListActivity.class).setup().pause().stop();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("inbox_max_rec_limit", "200").commit();
        context.deleteDatabase("recordings.db");
        activity = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        activity.findViewById(R.id.button_restore_recording_list).performClick();
        // The current limit of 200 is kept because the backed-up 50 is lower.
        assertEquals(200, RecordingUtils.getInboxMaxLimit(context));
        assertTrue(((ListView) activity.findViewById(R.id.recording_list)).getAdapter().getCount() == 1);
    }
}
