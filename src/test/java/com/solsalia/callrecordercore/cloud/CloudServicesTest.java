/*
 * Exercises DropboxService and GoogleDriveService through their shared HttpCloudService calls
 * against a local CloudStandInServer, and tests CloudListStore's index on its own. Setup points
 * both services' base URLs at the server and the recording folder at a temporary folder.
 * recordingFile writes a recording into that folder, and the other cloud tests reuse it. Each
 * service keeps an index of uploaded recordings. The tests check that repeated uploads replace
 * their entry, that paths round-trip through the index, and that reading the index sets each
 * recording's location from what is on the device.
 */
package com.solsalia.callrecordercore.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.cloud.dropbox.DropboxService;
import com.solsalia.callrecordercore.cloud.gdrive.GoogleDriveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cloudstandin.CloudStandInServer;

/** DropboxService and GoogleDriveService against the stand-in server, and CloudListStore's index. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudStandInServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new CloudStandInServer(0, folder.newFolder());
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dropbox_base_url", server.getBaseUrl()).putString("gdrive_base_url", server.getBaseUrl())
                .putString("recording_path", folder.newFolder().getPath()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A recording file in the recording folder, with the given bytes. */
    static Recording recordingFile(Context context, String name, byte[] data) throws Exception {
        // The file goes under the resolved recording path, so it lands in setup's temporary
        // folder. Parent folders are created first, so the write cannot fail on a missing
        // directory.
        File file = new File(RecordingUtils.resolveSdcardPath(RecordingUtils.getRecordingPath(context)), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return new Recording("", file.getPath(), "5551234", 1700000000000L, 1, 4000, "subject", "body", 0, "", "", 0, -1, 0);
    }

    @Test
    public void logsInUploadsListsAndDownloadsOnBothServices() throws Exception {
        Recording rec = recordingFile(context, "call1.amr", new byte[]{1, 2, 3});
        for (HttpCloudService service : new HttpCloudService[]{new DropboxService(context), new GoogleDriveService(context)}) {
            // Each service starts logged out, and connect logs it in against the server.
            assertFalse(service.isLoggedIn());
            service.connect();
            assertTrue(service.isLoggedIn());

            service.upload(rec);
            service.upload(rec); // a second upload replaces the first in the index
            List<Recording> list = service.list();
            assertEquals(1, list.size());
            // The listed path goes through resolveSdcardPath before the comparison because the
            // index stores files in the recording folder relative to it, as
            // indexSurvivesWriteAndRead shows.
            assertEquals(rec.getFilePath(), RecordingUtils.resolveSdcardPath(list.get(0).getFilePath()));
            assertEquals("5551234", list.get(0).getPhoneNumber());
            // Location 2 because the file is still on the device.
            assertEquals(2, list.get(0).getCloudLocation());

            File dir = folder.newFolder();
            // download writes into the given folder under the file's own name, here dir/call1.amr.
            service.download(list.get(0), dir, false, null);
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "call1.amr").toPath()));

            // a rejected token is an error, not an empty list
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(service.authKey, "stale").commit();
            try {
                service.list();
                fail();
            } catch (CloudException expected) {
            }
        }
        // Drive gives each upload a new id: only the latest copy of the recording and of the index remain
        assertEquals(4, server.getDriveDir().list().length);
    }

    @Test
    public void indexFindsARecordingOutsideTheRecordingFolder() throws Exception {
        // The file sits in its own temporary folder, outside the recording path.
        File outside = new File(folder.newFolder(), "imported.amr");
        Files.write(outside.toPath(), new byte[]{7});
        Recording rec = new Recording("", outside.getPath(), "5551234", 1700000000000L, 1, 4000, "", "", 0, "", "", 0, 2, 0);
        DropboxService service = new DropboxService(context);
        service.connect();
        service.upload(rec);
        service.upload(rec); // found in the index by its path, so replaced
        List<Recording> list = service.list();
        assertEquals(1, list.size());
        assertEquals(2, list.get(0).getCloudLocation());
        // samePath is used because the listed path need not be spelled the same way as the
        // original.
        assertTrue(HttpCloudService.samePath(outside.getPath(), list.get(0).getFilePath()));
    }

    @Test
    public void indexSurvivesWriteAndRead() throws Exception {
        // here.amr is created in the recording folder so the read-back finds it on the device;
        // gone.amr is never created.
        recordingFile(context, "here.amr", new byte[]{1});
        Recording here = new Recording("", "/here.amr", "111", 1700000000000L, 2, 65000, "s1", "b1", 2, "/here.amr", "", 1, -1, 0);
        Recording gone = new Recording("", "/gone.amr", "222", 1700000001000L, 1, 3000, "s2", "b2", 2, "/gone.amr", "", 0, -1, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing and reading use separate CloudListStore instances, so the round trip depends
        // only on the bytes written.
        new CloudListStore(context).writeList(out, Arrays.asList(here, gone));

        List<Recording> read = new CloudListStore(context).readList(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, read.size());
        // The stored "/here.amr" comes back joined to the recording path, while getCloudPath keeps
        // it as written.
        assertEquals(RecordingUtils.getRecordingPath(context) + "/here.amr", read.get(0).getFilePath());
        assertEquals("/here.amr", read.get(0).getCloudPath());
        assertEquals("111", read.get(0).getPhoneNumber());
        assertEquals(1700000000000L, read.get(0).getDate().getTime());
        assertEquals(2, read.get(0).getCallType());
        assertEquals(65000, read.get(0).getRecordingDuration());
        assertEquals("s1", read.get(0).getCommentSubject());
        assertEquals("b1", read.get(0).getCommentBody());
        assertEquals(1, read.get(0).getEditable());
        // on the device too (2), or only in the cloud (1)
        assertEquals(2, read.get(0).getCloudLocation());
        assertEquals(1, read.get(1).getCloudLocation());
        // Reading the list writes none of its numbers or comments to the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("111") || item.msg.contains("b1"));
        }
    }
}
