/*
 * Drives AdvancedPlayerActivity with a recording stored in RecordingDatabase, playing through a
 * MediaService the test builds by hand, so the test can inspect its ServicePlayer directly. open
 * captures the intent RecordingUtils.startPlayer builds, registers the service's binder for
 * binding, then starts the screen and lets it connect. One test covers progress, seeking, pause,
 * restart and stopping. Another switches to the low-level player, feeds it through shadow
 * MediaExtractor, MediaCodec and AudioTrack, and measures the loudness boost in the played
 * samples. The last hands over to SimplePlayerActivityTest's share checks. The helper idle
 * advances main-looper time, while playback threads and the loudness dialog's timer run in real
 * time.
 */
package com.solsalia.callrecordercore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.solsalia.audioservice.MediaService;
import com.solsalia.audioservice.ServicePlayer;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.with.recordercalling.R;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdvancedPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String path = "/tmp/advanced-player-test.amr";
    private MediaService service;
    private ServicePlayer player;
    private int id;
    /**
     * Written by the AudioTrack listener on the playback thread and read on the test thread, hence
     * volatile. lastSample is the first 16-bit sample of the latest buffer, and writes counts
     * buffers.
     */
    private volatile int lastSample;
    private volatile int writes;

    @Before
    public void storeRecording() {
        // Resets the loudness step to 0 before each test so a boost left by one test does not
        // carry into the next.
        RecordingUtils.setMode(0);
        // The background player setting is on, and the tests check that playback goes through
        // MediaService's player.
        RecordingUtils.setBoolean(app, "background_player", true);
        // Gives the path a 50000 ms duration with no preparation delay, which the screen shows as
        // 0:50.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(50000, 0));
        RecordingDatabase db = new RecordingDatabase(app);
        db.openWrite();
        id = db.insertRecording("Bob", path, "555", 1, "Bob", 1, new Date(), 0, 0);
        db.close();
    }

    private ActivityController<AdvancedPlayerActivity> open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startPlayer is called from a throwaway activity only to capture the intent it starts.
        RecordingUtils.startPlayer(caller, "Bob", id, "", path, 0, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AdvancedPlayerActivity.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(MediaService.class).create().get();
        Intent bind = new Intent(app, MediaService.class);
        // The service is created and bound by hand so the test holds the same ServicePlayer the
        // screen will control.
        MediaService.LocalBinder binder = (MediaService.LocalBinder) service.onBind(bind);
        player = binder.getPlayer();
        // This must be registered before setup, because the screen binds during setup and has to
        // receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MediaService.class), binder);
        ActivityController<AdvancedPlayerActivity> controller = Robolectric.buildActivity(AdvancedPlayerActivity.class, intent).setup();
        // Runs posted work so the service connection and autoplay happen before the test looks.
        idle(0);
        return controller;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsThroughServiceReportsProgressAndStops() {
        ActivityController<AdvancedPlayerActivity> controller = open();
        AdvancedPlayerActivity a = controller.get();
        assertTrue(player.isPlaying());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // After 2100 ms the screen shows 0:02, because progress is shown in whole seconds and the
        // extra 100 ms is dropped. The seek bar also counts seconds: its maximum is 50 for the
        // 50000 ms file.
        idle(2100);
        SeekBar seekBar = a.findViewById(R.id.seekBarPlayer);
        assertEquals("0:02", ((TextView) a.findViewById(R.id.callProgress)).getText().toString());
        assertEquals("0:50", ((TextView) a.findViewById(R.id.recordingDuration)).getText().toString());
        assertEquals(50, seekBar.getMax());
        assertEquals(2, seekBar.getProgress());
        RecordingDatabase db = new RecordingDatabase(app);
        db.openRead();
        // Opening the recording writes the duration the player reported back into its row.
        assertEquals(50000, db.getRecording(id).getRecordingDuration());
        db.close();

        seekBar.setProgress(30);
        // setProgress alone does not seek; the seek happens when tracking stops, as it would at
        // the end of a user's drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1000);
        assertEquals("0:30", ((TextView) a.findViewById(R.id.callProgress)).getText().toString());

        // Paused and resumed without a stop (a share chooser), the screen stays bound to the service.
        controller.pause().resume();
        assertTrue(shadowOf(app).getBoundServiceConnections().stream().anyMatch(c -> c instanceof MediaServiceConnection));

        // A second start does not play again.
        controller.pause().stop();
        // player.stop stands for playback having ended while the screen was stopped, so resuming
        // must not start it again.
        player.stop();
        controller.restart().resume();
        idle(0);
        assertFalse(player.isPlaying());

        // Play starts again through the service, which stays in the foreground.
        a.playButton.performClick();
        idle(0);
        assertTrue(player.isPlaying());
        assertFalse(shadowOf(service).isForegroundStopped());
        // Back stops playback, resets the shown position to 0:00 and takes the service out of the
        // foreground.
        a.onBackPressed();
        idle(0);
        assertFalse(player.isPlaying());
        assertEquals("0:00", ((TextView) a.findViewById(R.id.callProgress)).getText().toString());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** The first sample of the second buffer the AudioTrack gets from now on (the first may be older). */
    private int playedSample() throws InterruptedException {
        int start = writes;
        // Waits for two more buffers after the call, in up to 500 rounds of 10 ms, because the
        // first buffer may have been decoded before the latest change. On timeout it returns the
        // last sample seen.
        for (int i = 0; i < 500 && writes < start + 2; i++) {
            Thread.sleep(10);
        }
        return lastSample;
    }

    @Test
    public void loudnessStepsReachThePlayerAndHeadsetDropsThem() throws Exception {
        // Switches to the low-level player so audio reaches the shadow AudioTrack, where the
        // samples can be measured.
        RecordingUtils.enableLowLevelPlayer(app);
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        byte[] track = new byte[4000000];
        // Every even byte is 100 and every odd byte is 0, so each little-endian 16-bit sample
        // reads 100. 4,000,000 bytes is 250 s of 8000 Hz mono 16-bit audio, enough to keep playing
        // through the whole test.
        for (int i = 0; i < track.length; i += 2) {
            track[i] = 100;
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, track);
        // The decoder copies input to output unchanged and sleeps 2 ms per buffer, so decoding
        // cannot race far ahead of playback.
        ShadowMediaCodec.addDecoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(1000, 1000, (in, out) -> {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.put(in);
        }));
        ShadowAudioTrack.addAudioDataListener((t, data, f) -> {
            // The low byte is masked to stay unsigned and the high byte is shifted up by 8, so
            // bytes 100 and 0 give 100.
            lastSample = (data[0] & 0xff) | (data[1] << 8);
            writes++;
        });
        ActivityController<AdvancedPlayerActivity> controller = open();
        AdvancedPlayerActivity a = controller.get();
        assertTrue(player.isPlaying());
        assertEquals(100, playedSample());

        // At full volume the volume key opens the loudness dialog; its steps stop at 40.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Volume up opens the loudness dialog only at maximum stream volume, so the volume is
        // raised to the maximum first.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle(0);
        // The dialog fragment is found by its empty tag.
        Dialog dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        for (int i = 0; i < 45; i++) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(40, RecordingUtils.getMode());
        // Step 40 turns a sample of 100 into 1000, a factor of 10; step 20 later gives 316, about
        // 3.16.
        assertEquals(1000, playedSample());

        // Down to 0; one more step closes the dialog.
        for (int i = 0; i < 40; i++) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertEquals(0, RecordingUtils.getMode());
        assertEquals(100, playedSample());
        // At step 0, one more down step closes the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(0);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(""));

        // Opened again, it hides itself 3 s after the last step (its Timer runs in real time).
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle(0);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("")).getDialog()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // After 2 s the dialog is still showing; the loop then waits up to 3 s more for it to go.
        Thread.sleep(2000);
        idle(0);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(""));
        for (int i = 0; i < 300 && a.getSupportFragmentManager().findFragmentByTag("") != null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertNull(a.getSupportFragmentManager().findFragmentByTag(""));

        // A plugged headset hides the loudness item and drops the boost.
        RecordingUtils.setMode(20);
        // The step is set both in the stored setting and on the player, so the measured 316
        // reflects step 20.
        player.setMode(20);
        assertEquals(316, playedSample());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(3).isVisible());
        // A plug broadcast with state 1 hides menu item 3 and resets the step to 0, which brings
        // samples back to 100.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(0);
        assertFalse(menu.findItem(3).isVisible());
        assertEquals(0, RecordingUtils.getMode());
        assertEquals(100, playedSample());

        a.onBackPressed();
        assertFalse(player.isPlaying());
    }

    @Test
    public void sharesFromAndToThePlayedPosition() {
        AdvancedPlayerActivity a = open().get();
        idle(2100); // the player reports 2 s
        a.optionsButton.performClick();
        // Clears the services started so far, so the share checks see only what sharing starts.
        shadowOf(a).clearStartedServices();

        SimplePlayerActivityTest.sharesFromAndToTwoSeconds(a);
        a.onBackPressed();
    }
}
