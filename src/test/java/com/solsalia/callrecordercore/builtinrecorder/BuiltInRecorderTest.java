/*
 * Exercises the built-in recorder import. Fake recordings are written into a recorder folder with
 * set modification times and a 30 s media duration, and each scan or call-end hand-off ends in a
 * started BuiltInRecorderIntentService intent that the test runs on its own thread. Results are
 * read back from RecordingDatabase or from the list screen. The recorder is a singleton with a
 * scheduler for follow-up scans, so setUp clears the instance and tearDown stops that scheduler,
 * which keeps one test's scans out of the next.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solsalia.callrecordercore.AutoSaveContacts;
import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingDetailsActivity;
import com.solsalia.callrecordercore.RecordingListActivity;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.cloud.CloudServiceSelector;
import com.solsalia.callrecordercore.cloud.SyncService;
import com.solsalia.callrecordercore.cloud.dropbox.DropboxService;
import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;
import com.with.recordercalling.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cloudstandin.CloudStandInServer;

/** Imports from a made-up recorder folder of the first device branch, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInRecorderTest {
    /**
     * Media duration in ms for every fake recording; the import dates a call as the file time
     * minus this value.
     */
    private static final int DURATION = 30000;
    private Context context;
    private File folder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Uses reflection to set Build.MANUFACTURER to the value rot13Prefix builds, which selects
        // the device branch the import follows.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", RecordingUtils.rot13Prefix("FNZFHATN_ONTO_DEVICE_LAUNCH", 7));
        // Clears the singleton so that getInstance builds a fresh recorder, with a fresh
        // scheduler, for this test.
        ReflectionHelpers.setStaticField(BuiltInRecorder.class, "instance", null);
        folder = new File(Environment.getExternalStorageDirectory(), "Call");
        folder.mkdirs();
        RecordingUtils.setBoolean(context, "built_in_recorder", true);
        RecordingUtils.setString(context, "recording_path", new File(Environment.getExternalStorageDirectory(), "CallRecordings").getPath());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Stops the follow-up scans this test scheduled and waits up to 5 s, so none of them run
        // against the next test's folder and database.
        ScheduledThreadPoolExecutor scheduler = ReflectionHelpers.getField(BuiltInRecorder.getInstance(context), "scheduler");
        scheduler.shutdownNow();
        scheduler.awaitTermination(5, TimeUnit.SECONDS);
    }

    private File recording(String name, long modified) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[16]);
        file.setLastModified(modified);
        // The folder gets the same time as its newest file.
        folder.setLastModified(modified);
        // Registers the 30 s duration for the file's path, so a media player opened on it reports
        // that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return file;
    }

    private void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onHandleIntent directly on the test thread, so the scan has finished when it
        // returns; the idle then delivers what it posted to the main looper, such as list updates.
        Robolectric.buildService(BuiltInRecorderIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Recording> recordings() {
        return new RecordingDatabase(context).getRecordings();
    }

    @Test
    public void launcherScanImportsEachNewFileOnceIntoItsList() throws Exception {
        long time = 1566571000000L;
        File first = recording("Call recording 5550199_190823_143012.m4a", time);
        recording("notes.txt", time + 1000);
        // Building the list screen starts the first scan, and runStartedService picks up that
        // scan's intent.
        ListView list = Robolectric.buildActivity(RecordingListActivity.class).setup().get().findViewById(R.id.recording_list);
        runStartedService();
        ListAdapter shown = list.getAdapter();
        // notes.txt is skipped, so only the recording is listed.
        assertEquals(1, shown.getCount());
        Recording rec = (Recording) shown.getItem(0);
        assertEquals("5550199", rec.getPhoneNumber());
        assertEquals(first.getAbsolutePath(), rec.getFilePath());
        // The date is the start of the call: the file time minus the 30 000 ms duration.
        assertEquals(time - DURATION, rec.getDate().getTime());

        // The next scan skips the file already imported and takes only the newer one.
        recording("Call recording 5550123_190823_150000.m4a", time + 60000);
        BuiltInRecorder.startScan(context);
        runStartedService();
        // Both recordings are listed, the newer one first.
        assertEquals(2, shown.getCount());
        assertEquals("5550123", ((Recording) shown.getItem(0)).getPhoneNumber());
        assertEquals("5550199", ((Recording) shown.getItem(1)).getPhoneNumber());
    }

    @Test
    public void finishedCallImportsItsFileWithItsTypeAndOpensTheDetails() throws Exception {
        RecordingUtils.setBoolean(context, "immediate_action", true);
        // Off-hook and then idle is a call that started and ended; the end leads to the hand-off
        // service start read below.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent handOff = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        long end = handOff.getLongExtra("endOfCallCurrentTimeMillis", 0);
        // The file time is the call's end rounded down to a whole second, plus 28 s, so after
        // subtracting the 30 s duration the derived start lies 2 s before that rounded end; for an
        // end of 1 000 500 ms the file time is 1 028 000 and the start is 998 000.
        recording("Call recording 5550199_190823_143012.m4a", end - end % 1000 + DURATION - 2000);
        Robolectric.buildService(BuiltInRecorderIntentService.class, handOff).create().get().onHandleIntent(handOff);

        Intent details = null;
        // The details screen is started from another thread, so it is polled for up to 100 × 50
        // ms.
        for (int i = 0; i < 100 && details == null; i++) {
            Thread.sleep(50);
            details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        List<Recording> imported = recordings();
        assertEquals(1, imported.size());
        assertEquals(1, imported.get(0).getCallType());
        assertEquals("5550199", imported.get(0).getPhoneNumber());
        assertEquals(RecordingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(imported.get(0).getId(), details.getIntExtra("id", -1));
        // count_down is set here, and the test turned on immediate_action at its start.
        assertTrue(details.getBooleanExtra("count_down", false));
        // The scan that found the file schedules a single follow-up scan.
        Thread.sleep(100);
        ScheduledThreadPoolExecutor scheduler = ReflectionHelpers.getField(BuiltInRecorder.getInstance(context), "scheduler");
        assertEquals(1, scheduler.getQueue().size());
    }

    @Test
    public void numberParserSwitchOffStopsParsing() throws Exception {
        recording("Call recording 5550199_190823_143012.m4a", 1566571000000L);
        FragmentManager settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get().getSupportFragmentManager();
        // Each key is clicked through the preference screen the way a user would click it,
        // followed by an idle so its listener runs.
        for (String key : new String[]{"automatic_recording", "use_number_parser"}) {
            ((PreferenceFragmentCompat) settings.findFragmentById(R.id.preferences_container)).findPreference(key).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        BuiltInRecorder.startScan(context);
        runStartedService();
        // With number parsing off, the import stores an empty number instead of the one in the
        // file name.
        assertEquals("", recordings().get(0).getPhoneNumber());
    }

    @Test
    public void autoSavedRecordingIsMovedAndItsStatusAdvances() throws Exception {
        // The contact's number is the one in both file names, which ties both recordings to the
        // autosave entry.
        ContactsTestProvider.register().add(1, "Ann Lee", "+15550100");
        RecordingUtils.setBoolean(context, "dropbox_sync", true);
        RecordingUtils.setBoolean(context, "managed_built_in_recorder", true);
        RecordingDatabase db = new RecordingDatabase(context);
        AutoSaveContacts.toggleConfirmed(context, db, "contacts_to_autosave", "Ann Lee", 1);
        db.close();
        File source = recording("Call recording +15550100_190823_143012.m4a", 1566571000000L);

        BuiltInRecorder.startScan(context);
        runStartedService();

        Recording rec = recordings().get(0);
        // Status 11 after the first import; with the managed recorder on, the file is moved out of
        // the recorder folder to the path stored for it.
        assertEquals(11, rec.getStatus());
        assertFalse(source.exists());
        assertTrue(new File(rec.getFilePath()).exists());

        // Logged in to the cloud, the next one waits for its upload and is uploaded without a manual sync.
        CloudStandInServer server = new CloudStandInServer(0, new File(Environment.getExternalStorageDirectory(), "server"));
        server.start();
        RecordingUtils.setString(context, "dropbox_base_url", server.getBaseUrl());
        new CloudServiceSelector(context).setType(0);
        new DropboxService(context).connect();
        recording("Call recording +15550100_190823_150000.m4a", 1566571060000L);
        BuiltInRecorder.startScan(context);
        runStartedService();
        // The scan itself starts SyncService, with no manual sync, and the test runs that command
        // through the controller.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Index 0 is the newer recording; its upload runs off the test thread, so it is polled for
        // up to 200 × 50 ms before the server stops.
        for (int i = 0; i < 200 && !recordings().get(0).isInCloud(); i++) {
            Thread.sleep(50);
        }
        server.stop();
        assertEquals(3, recordings().get(0).getStatus());
        assertTrue(recordings().get(0).isInCloud());
    }
}
