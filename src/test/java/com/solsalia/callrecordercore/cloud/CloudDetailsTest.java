/*
 * Drives the recording details screen against a local CloudStandInServer, with Dropbox linked
 * during setup, and covers delete, play, offline and save. Setup points the Dropbox base URL and
 * the recording folder at temporary folders and connects once, so every test shares that login and
 * the server's Dropbox folder. cloudRecording puts a recording both on the server and in
 * RecordingDatabase. open builds the screen from the stored row, and row, clickRow and
 * findCheckBox reach its list and dialogs. Cloud work reports back through the main looper, so
 * waitFor drains the looper while it polls, before each assertion.
 */
package com.solsalia.callrecordercore.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingDetailsActivity;
import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.player.SimplePlayerActivity;
import com.solsalia.callrecordercore.cloud.dropbox.DropboxService;
import com.with.recordercalling.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandInServer;

/** The details screen's cloud rows and dialogs against the stand-in server, with Dropbox linked. */
@RunWith(RobolectricTestRunner.class)
public class CloudDetailsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudStandInServer server;
    private Context context;
    private DropboxService dropbox;
    private RecordingDatabase database;

    @Before
    public void linkDropbox() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new CloudStandInServer(0, folder.newFolder());
        server.start();
        // These preferences are committed before DropboxService is created and connected, so both
        // pick up the server's URL and the temporary recording folder.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dropbox_base_url", server.getBaseUrl())
                .putString("recording_path", folder.newFolder().getPath()).commit();
        new CloudServiceSelector(context).setType(0);
        dropbox = new DropboxService(context);
        dropbox.connect();
        database = new RecordingDatabase(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A saved recording in the cloud; cloudLocation 1 leaves no copy on the device. */
    private Recording cloudRecording(String name, int cloudLocation) throws Exception {
        // Uploading comes before the optional delete because the upload reads the file from disk.
        Recording rec = CloudServicesTest.recordingFile(context, name, new byte[]{4, 5, 6});
        // Status 1 marks the recording as saved, the same status the sync test in
        // CloudSettingsTest gives the one recording it expects uploaded.
        rec.setStatus(1);
        dropbox.upload(rec);
        if (cloudLocation == 1) {
            new File(rec.getFilePath()).delete();
        }
        database.openWrite();
        database.insertRecording(rec);
        // The cloud path is "/" plus the name, for example "/gone.amr", which matches the file
        // name the tests look for in the server's Dropbox folder.
        database.setCloudLocation(rec, cloudLocation, "/" + name, "");
        database.close();
        return rec;
    }

    private RecordingDetailsActivity open(Recording rec) {
        database.openRead();
        // The intent is built from the row read back from the database, not from rec, so the
        // screen sees the stored cloud location and path.
        Intent intent = RecordingDetailsActivity.createIntent(context, database.getRecording(rec.getId()));
        database.close();
        return Robolectric.buildActivity(RecordingDetailsActivity.class, intent).setup().get();
    }

    /** The position of the action row with this label, -1 when the screen does not offer it. */
    private static int row(RecordingDetailsActivity activity, int label) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // An item counts only while the adapter holds exactly the label's text, which lets the
            // offline test see its row vanish.
            if (activity.getString(label).equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean clickRow(RecordingDetailsActivity activity, int label) {
        ListView list = activity.findViewById(android.R.id.list);
        // performItemClick returns true only when an item click listener ran, so callers assert on
        // the result to show the row was handled.
        return list.performItemClick(null, row(activity, label), 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), draining the main looper each round so
        // results posted by background work get delivered. It never fails on timeout; the caller's
        // next assertion does the check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last drain delivers whatever the final completion posted, such as the screen
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        // Depth-first search that returns the first CheckBox met; the delete dialog's box is
        // reached this way, through the window's decor view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void deleteRemovesFromTheCloudAndFromTheDeviceUnlessLocalOnly() throws Exception {
        // Runs the delete twice. Unchecked removes the recording everywhere; checked keeps the
        // device copy and the row.
        for (boolean localOnly : new boolean[]{false, true}) {
            Recording rec = cloudRecording(localOnly ? "keep.amr" : "gone.amr", 2);
            RecordingDetailsActivity activity = open(rec);
            assertTrue(clickRow(activity, R.string.delete));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Checked means delete from the cloud only: the row stays with isInCloud false, and
            // the file stays on the device.
            findCheckBox(dialog.getWindow().getDecorView()).setChecked(localOnly);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);

            assertTrue(activity.isFinishing());
            database.openRead();
            Recording left = database.getRecording(rec.getId());
            database.close();
            // After a full delete, left is null, so the expression is false. With localOnly, the
            // row survives but is no longer marked as in the cloud.
            assertEquals(localOnly, left != null && !left.isInCloud());
            assertEquals(localOnly, new File(rec.getFilePath()).exists());
            // Either way, the server copy is gone.
            assertFalse(new File(server.getDropboxDir(), localOnly ? "keep.amr" : "gone.amr").exists());
        }
        // Both deletes also removed their entries from the cloud index, so listing returns
        // nothing.
        assertEquals(0, dropbox.list().size());
    }

    @Test
    public void offlineDownloadsACloudOnlyRecording() throws Exception {
        // Location 1 deleted the local file, so playing has to fetch it from the server.
        Recording rec = cloudRecording("away.amr", 1);
        RecordingDetailsActivity activity = open(rec);
        // play: downloads a copy into the temp folder and plays that
        activity.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The temporary copy lands in the .tmp subfolder of the recording path, for example
        // <recording_path>/.tmp/away.amr. The recording's own path stays absent, as the next
        // assertion shows.
        File copy = new File(PreferenceManager.getDefaultSharedPreferences(context).getString("recording_path", "") + "/.tmp/away.amr");
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(copy.toPath()));
        assertFalse(new File(rec.getFilePath()).exists());

        // offline: downloads it to its own place and marks it as on the device
        assertTrue(clickRow(activity, R.string.rec_detail_offline));
        // The offline row disappears once the download finishes, which is what the wait watches
        // for.
        waitFor(() -> row(activity, R.string.rec_detail_offline) < 0);
        assertEquals(-1, row(activity, R.string.rec_detail_offline));

        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(rec.getFilePath()).toPath()));
        database.openRead();
        // Location 2: the recording is now both in the cloud and on the device.
        assertEquals(2, database.getRecording(rec.getId()).getCloudLocation());
        database.close();
    }

    private static Intent nextSyncRequest() {
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started before SyncService, so the queue is drained until a
        // SyncService intent comes up.
        while (!sync.getComponent().getClassName().equals(SyncService.class.getName())) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return sync;
    }

    @Test
    public void saveDialogUploadsAndAlwaysTurnsCloudSavingOn() throws Exception {
        Recording rec = CloudServicesTest.recordingFile(context, "new.amr", new byte[]{9});
        database.openWrite();
        database.insertRecording(rec);
        database.close();
        RecordingDetailsActivity activity = open(rec);
        assertTrue(clickRow(activity, R.string.save));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox always = dialog.findViewById(R.id.cb_automatic_save_to_cloud);
        // The "always" box starts disabled; the test checks "save to cloud too" before checking
        // it.
        assertFalse(always.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_save_to_cloud_too)).setChecked(true);
        always.setChecked(true);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving with upload chosen starts SyncService with the recording's id in the "id" extra,
        // and "always" turns the sync setting on.
        Intent sync = nextSyncRequest();
        assertEquals(rec.getId(), sync.getIntExtra("id", -1));
        assertTrue(Settings2.isSyncEnabled(context));

        // From now on Save uploads without asking.
        Recording next = CloudServicesTest.recordingFile(context, "next.amr", new byte[]{8});
        database.openWrite();
        database.insertRecording(next);
        database.close();
        assertTrue(clickRow(open(next), R.string.save));
        // With sync on, the save dialog no longer offers the "save to cloud too" box.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_save_to_cloud_too));
        // Robolectric records started services without running them, so the queued request is
        // delivered by hand to a SyncService, with flags 0 and start id 1.
        Robolectric.buildService(SyncService.class, nextSyncRequest()).create().startCommand(0, 1);
        waitFor(() -> new File(server.getDropboxDir(), "next.amr").exists());
        assertTrue(new File(server.getDropboxDir(), "next.amr").exists());
    }
}
