/*
 * Drives the share flow end to end under Robolectric. A launcher or details screen asks
 * ConverterService to cut or convert a recording, the test runs that service by hand, and
 * ShareActivity binds to it to show progress and hand the result to a send chooser. Extractor and
 * codec shadows feed fake AMR tracks, so output sizes follow from frame counts. Each service is
 * started without its controller's idle and registered as the bind target, so the test decides
 * when posted progress runs; a service that stopped itself is replaced by a fresh one that the
 * next screen binds to.
 */
package com.solsalia.callrecordercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solsalia.audioservice.coverter.ConvertRequest;
import com.solsalia.audioservice.coverter.ConverterService;
import com.solsalia.callrecorder.ViewIds;
import com.with.recordercalling.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Runs before every test and uses reflection to swap the private static cache for an empty
     * map, so each test's FileProvider roots are built again from its own storage.
     */
    @Before
    public void clearFileProviderRoots() {
        // FileProvider keeps the roots of the first test's folders; each test's folders are new.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs the service for the started intent and lets ShareActivity bind to it. */
    private static ConverterService startService(Intent started) {
        // Checks that the intent really targets the converter before it is run as one.
        assertEquals(ConverterService.class.getName(), started.getComponent().getClassName());
        // Started without the controller's idle, so a fast conversion's posted progress waits for the test.
        ConverterService service = Robolectric.buildService(ConverterService.class, started).create().get();
        // create() only runs onCreate, so the intent is delivered here directly, with no flags and
        // start id 1.
        service.onStartCommand(started, 0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Makes this instance's binder the answer to any bindService for the converter component,
        // so a screen built later binds to this very service; a later call replaces it with the
        // newer service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConverterService.class), service.onBind(started));
        return service;
    }

    /**
     * Polls the condition every 10 ms, at most 1000 times (about 10 s), and idles the main looper
     * each round so callbacks posted from the worker can run; on timeout it returns quietly and
     * leaves the failure to the caller's assertions.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sharesTheCutFileOnCompletion() throws Exception {
        String src = "/sdcard/rec/call.amr";
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        // A maximum input size of 32 makes the extractor hand out the 160-byte track as five
        // 32-byte frames.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), format, new byte[5 * 32]);
        Recording recording = new Recording("Alice", src, "123", 0, 1, 5, "Subject", "Body", 0, "", "", 0, 0, 0);
        // A plain AppCompatActivity is the launching screen; its shadow records the service and
        // the activity it starts.
        AppCompatActivity player = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // From 20 ms to the end: four of the five frames.
        new ShareLauncher(player, recording).startOrShowProgress(null, 20000, -1, 1);
        ConverterService service = startService(shadowOf(player).getNextStartedService());
        // Its notification follows the progress, up to 100, until the service leaves the foreground.
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        int shown = -1;
        // Running one posted task per round, instead of idling the whole queue, lets each
        // notification update be sampled before a later task replaces or removes it; shown keeps
        // the highest progress seen, so it reaches 100 only if the last update was caught.
        for (int i = 0; i < 1000 && service.isConverting(); i++) {
            Thread.sleep(10);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                shown = Math.max(shown, shadowOf(n).getProgress());
            }
        }
        assertEquals(100, shown);
        // The loop above may also end on its 1000-round cap, so the end of the conversion is
        // awaited again before the stop is checked.
        await(() -> !service.isConverting());
        // The service stopped itself, so the screen's bind creates a new one that knows the result.
        assertTrue(shadowOf(service).isStoppedBySelf());
        startService(new Intent(player, ConverterService.class));
        // The share screen is built from the activity the launcher started once the cut finished,
        // and it binds to the service registered just above.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();

        // Setup alone completes the share: the screen has already launched the chooser and
        // finished.
        assertTrue(share.isFinishing());
        File edited = new File(Environment.getExternalStorageDirectory(), "CallRecordings/edited/call.amr");
        // Six header bytes plus the four kept 32-byte frames give 6 + 128 = 134; the first frame,
        // before 20 ms, is dropped.
        assertEquals(6 + 4 * 32, Files.size(edited.toPath()));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from FileProvider, so only the end of its path is checked; on
        // failure the message shows the whole URI.
        assertTrue(uri.toString(), uri.getPath().endsWith("/CallRecordings/edited/call.amr"));
    }

    @Test
    public void leavingTheScreenCancelsAndShowsFailed() throws Exception {
        String src = "/sdcard/rec/call.amr";
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), format, new byte[5 * 32]);
        // The decoder blocks on this latch, so the conversion keeps running until the test has
        // left the screen.
        CountDownLatch left = new CountDownLatch(1);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            try { left.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            out.put(in);
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        File target = new File(Environment.getExternalStorageDirectory(), "call.m4a");
        // The request's id 7 is the same id the ShareActivity intent below carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverterService.class).setAction("converterservice.convert")
                .putExtra("request", new ConvertRequest(src, target.getPath(), -1, -1, 7, new HashMap<>()));
        ConverterService service = startService(intent);
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("id", 7)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isConverting());
        ShareActivity share = controller.get();

        // Another recording's cut waits: the player shows "convert in progress" and starts nothing.
        AppCompatActivity player = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new ShareLauncher(player, new Recording("Bob", "/sdcard/rec/b.amr", "1", 0, 1, 5, "", "", 0, "", "", 0, 0, 0))
                .startOrShowProgress(share.getConverter(), 0, -1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(player).getNextStartedActivity());
        // The alert is read as the latest dialog, so no other dialog may appear between the
        // request and this check.
        assertEquals(share.getString(R.string.convert_in_progress), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The screen is finished and destroyed while the decoder is still blocked, and only then
        // is the latch released, so the worker resumes after the screen is gone and has to end as
        // a cancel.
        share.finish();
        controller.pause().stop().destroy();
        left.countDown();
        // The view is read from the destroyed activity; its text is what the screen last showed.
        TextView text = share.findViewById(ViewIds.textView);
        await(() -> !service.isConverting());

        assertFalse(service.isConverting());
        assertEquals(share.getString(R.string.convert_failed), text.getText().toString());
        assertFalse(target.exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void detailsConvertsAmrToM4aAndSharesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three 32-byte frames are written to app storage, and the extractor gets a track for the
        // same path.
        File amr = new File(app.getFilesDir(), "call2.amr");
        Files.write(amr.toPath(), new byte[3 * 32]);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(amr.getPath()), format, new byte[3 * 32]);
        // Both codecs copy each input buffer unchanged, so the output holds exactly the decoded
        // bytes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // The recording goes through the database, so the details screen gets a real id and a
        // stored path.
        RecordingDatabase database = new RecordingDatabase(app);
        database.openWrite();
        int id = database.insertRecording("Weekly call", amr.getPath(), "123", 0, "", 0, new Date(), 0, 0);
        Recording recording = database.getRecording(id);
        database.close();
        startService(new Intent(app, ConverterService.class));
        RecordingDetailsActivity details = Robolectric.buildActivity(RecordingDetailsActivity.class,
                RecordingDetailsActivity.createIntent(app, recording)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        details.shareRecording();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the dialog's second item, which in this flow starts the converter with the
        // convert action.
        shadowOf(choice).clickOnItem(1);
        // Binding is recorded as a start too: skips to the conversion's start.
        Intent started;
        do {
            started = shadowOf(details).getNextStartedService();
        } while (!"converterservice.convert".equals(started.getAction()));
        ConverterService service = startService(started);
        await(() -> !service.isConverting());
        // The converting service has stopped itself, so a fresh one is registered for
        // ShareActivity's bind.
        startService(new Intent(app, ConverterService.class));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        File m4a = new File(Environment.getExternalStorageDirectory(), "CallRecordings/edited/call2.m4a");
        // 3 * 32 = 96 bytes: with pass-through codecs the m4a holds only the copied frames, unlike
        // the AMR cut above with its six header bytes.
        assertEquals(3 * 32, Files.size(m4a.toPath()));
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.getPath().endsWith("/CallRecordings/edited/call2.m4a"));
    }
}
