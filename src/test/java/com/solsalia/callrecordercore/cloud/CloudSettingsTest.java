/*
 * Runs the cloud settings screens against a local CloudStandInServer. One test logs in to Dropbox,
 * turns sync on and syncs; the other checks the chooser that leads to these screens. SyncService
 * does the syncing, and Robolectric binds the screen to a real instance of it; a progress dialog
 * on the activity shows while it runs. The sync test seeds a saved recording, an unsaved one and a
 * cloud-only one uploaded outside the screen. Afterwards it checks the server folder and the
 * database rows.
 */
package com.solsalia.callrecordercore.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;

import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.preferences.MainPreferenceFragment;
import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandInServer;

/** The cloud settings screen: log in, turn sync on and sync through SyncService's Messenger, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudStandInServer(0, folder.newFolder());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms. It ends without a final drain, so callers check the condition
        // again after it returns.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void logsInTurnsSyncOnAndSyncs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dropbox_base_url", server.getBaseUrl())
                .putString("recording_path", folder.newFolder().getPath()).commit();
        Recording saved = CloudServicesTest.recordingFile(app, "saved.amr", new byte[]{1});
        // Only saved gets status 1; inbox keeps the default status and must not be uploaded.
        saved.setStatus(1);
        Recording inbox = CloudServicesTest.recordingFile(app, "inbox.amr", new byte[]{2});
        RecordingDatabase database = new RecordingDatabase(app);
        database.openWrite();
        database.insertRecording(saved);
        database.insertRecording(inbox);
        database.close();
        // Binding to SyncService has to return a real service's binder so the screen can talk to
        // it during the sync.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                Robolectric.setupService(SyncService.class).onBind(null));

        // The empty action is the one the chooser's Dropbox item starts with, as the second test
        // shows.
        CloudSettingsActivity activity = Robolectric.buildActivity(CloudSettingsActivity.class, new Intent().setAction("")).setup().get();
        CloudSettingsFragment fragment = (CloudSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cloud_settings_content);
        Preference login = fragment.findPreference("dropbox_login");
        Preference sync = fragment.findPreference("dropbox_sync");
        // Sync stays disabled until login succeeds.
        assertFalse(sync.isEnabled());

        login.performClick();
        String loggedIn = activity.getString(R.string.cloud_logged_in);
        // Login finishes in the background; the summary changing to the logged-in text shows it is
        // done.
        waitFor(() -> loggedIn.equals(String.valueOf(login.getSummary())));
        assertEquals(loggedIn, login.getSummary());
        assertTrue(sync.isEnabled());
        // what BuiltInRecorder.updateRecordingStatus asks
        CloudService dropbox = new CloudServiceSelector(app).createService();
        assertTrue(dropbox.isLinked());
        // a recording saved on another device: only in the cloud's index
        Recording other = CloudServicesTest.recordingFile(app, "other.amr", new byte[]{3});
        dropbox.upload(other);
        // Deleting the local file leaves "other" only in the cloud index, so the sync has to
        // import it with location 1.
        new File(other.getFilePath()).delete();

        sync.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking sync turns the setting on before the question is answered.
        assertTrue(Settings2.isSyncEnabled(app));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog shows as soon as the sync starts and hides when it ends, and the
        // wait relies on that.
        assertTrue(activity.progressDialog.isShowing());
        waitFor(() -> !activity.progressDialog.isShowing());
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(new File(server.getDropboxDir(), "saved.amr").exists());
        // Only the saved recording is uploaded; inbox was never saved.
        assertFalse(new File(server.getDropboxDir(), "inbox.amr").exists());
        database.openRead();
        assertEquals("/saved.amr", database.getRecording(saved.getId()).getCloudPath());
        assertEquals(2, database.getRecording(saved.getId()).getCloudLocation());
        List<Recording> all = database.getSavedRecordings();
        database.close();
        // Two saved rows, in no fixed order: saved itself, and the cloud-only one the sync
        // imported.
        assertEquals(2, all.size());
        Recording cloudOnly = all.get(0).getId() == saved.getId() ? all.get(1) : all.get(0);
        assertEquals(other.getFilePath(), RecordingUtils.resolveSdcardPath(cloudOnly.getFilePath()));
        assertEquals(1, cloudOnly.getCloudLocation());
    }

    @Test
    public void chooserOpensDropboxOrChecksPlayServicesForDrive() {
        MainPreferencesActivity activity = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
        MainPreferenceFragment settings = (MainPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container);

        settings.findPreference("cloud_settings").performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is Google Drive; item 0 opens the Dropbox settings screen.
        assertEquals(activity.getString(R.string.gdrive), chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudSettingsActivity.class.getName(), started.getComponent().getClassName());
        // The screen is opened with an empty action, the same intent the sync test builds.
        assertEquals("", started.getAction());

        settings.findPreference("cloud_settings").performClick();
        chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        // Robolectric's Play services answer SERVICE_INVALID, a user-recoverable error: Google's dialog instead of the screen
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog, not the chooser, shows Play services' unsupported message with the app's
        // name filled in.
        assertNotSame(chooser, error);
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.common_google_play_services_unsupported_text, activity.getString(R.string.app_name)),
                shadowOf(error).getMessage());
    }
}
