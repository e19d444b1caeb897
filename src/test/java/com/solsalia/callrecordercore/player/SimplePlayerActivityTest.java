/*
 * Robolectric tests for the recording player screen, run end to end. store creates an empty file
 * and gives ShadowMediaPlayer a 5 s duration for its path. It then inserts a database row and
 * keeps that row's id. open starts the player the way the app does, through
 * RecordingUtils.startPlayer from a plain activity, and then builds whichever screen class the
 * started intent names. idle moves the main looper's clock to simulate playback time, and some
 * steps also sleep in real time so the player's background threads can run.
 */
package com.solsalia.callrecordercore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.solsalia.audioservice.coverter.ConvertRequest;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.ShareActivity;
import com.solsalia.callrecordercore.preferences.MainPreferencesActivity;
import com.with.recordercalling.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String path;
    private int id;

    @Before
    public void storeRecording() throws Exception {
        // position is a static field, so it outlives the activity and carries over between tests
        // unless it is reset here; the first test expects it to be 0 after completion.
        SimplePlayerActivity.position = 0;
        store("call.amr");
    }

    private void store(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.createNewFile();
        path = file.getPath();
        // MediaInfo(5000, 0) is a 5000 ms duration with no preparation delay, which is where the
        // "0:05" label and the seek bar maximum of 5000 come from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        RecordingDatabase db = new RecordingDatabase(app);
        db.openWrite();
        // The returned row id is kept in the field so open can pass it to the player and tests can
        // read the row back.
        id = db.insertRecording("Bob", path, "555", 1, "Bob", 1, new Date(), 0, 0);
        db.close();
    }

    private <T extends SimplePlayerActivity> ActivityController<T> open(Class<T> screen) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Which screen class this starts depends on app settings (the low-level test enables its
        // own player first), so the next assertion checks that the started intent names the class
        // the caller expects.
        RecordingUtils.startPlayer(caller, "Bob", id, "", path, 0, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void idle(long millis) {
        // Advancing a clock on the paused main looper runs every task due within that time, so
        // player progress moves without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static int icon(ImageButton button) {
        // The resource id the button's drawable was built from is compared against the activity's
        // playIcon and pauseIcon to tell play from pause.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSeeksPausesAndCompletes() throws Exception {
        ActivityController<SimplePlayerActivity> controller = open(SimplePlayerActivity.class);
        SimplePlayerActivity a = controller.get();
        TextView progress = a.findViewById(R.id.callProgress);
        SeekBar seekBar = a.findViewById(R.id.seekBarPlayer);
        assertEquals("0:05", ((TextView) a.findViewById(R.id.recordingDuration)).getText().toString());
        assertEquals(5000, seekBar.getMax());
        RecordingDatabase db = new RecordingDatabase(app);
        db.openRead();
        assertEquals(5000, db.getRecording(id).getRecordingDuration());
        db.close();

        // The polling thread reports the position once a (real) second.
        idle(2000);
        // Sleeping past one real second lets the thread post at least one update, and idle(0) then
        // runs that update without moving the clock, so the label reads 0:02 after 2000 simulated
        // ms.
        Thread.sleep(1200);
        idle(0);
        assertEquals("0:02", progress.getText().toString());
        assertTrue(seekBar.getProgress() >= 2000 && seekBar.getProgress() < 3000);

        seekBar.setProgress(4000);
        // The screen seeks only when tracking stops, so the listener is called by hand after
        // setting the bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(4, a.mediaPlayer.getCurrentPosition() / 1000);

        // The player is playing from the start, so the first click pauses it: the play icon
        // returns, the options button shows, and 3 s of clock leave the position unchanged.
        a.playButton.performClick();
        assertEquals(a.playIcon, icon(a.playButton));
        assertEquals(View.VISIBLE, a.optionsButton.getVisibility());
        int paused = a.mediaPlayer.getCurrentPosition();
        idle(3000);
        assertEquals(paused, a.mediaPlayer.getCurrentPosition());

        a.playButton.performClick();
        assertEquals(a.pauseIcon, icon(a.playButton));
        assertEquals(View.INVISIBLE, a.optionsButton.getVisibility());
        // Playback resumes at 4000 ms, so 1500 ms runs past the 5000 ms end; completion resets the
        // static position to 0, shows 0:00 and puts back the play icon.
        idle(1500);
        assertEquals(0, SimplePlayerActivity.position);
        assertEquals("0:00", progress.getText().toString());
        assertEquals(a.playIcon, icon(a.playButton));
        controller.pause().stop().destroy();
    }

    @Test
    public void commentPageStoresAndShowsTheComment() {
        ActivityController<SimplePlayerActivity> controller = open(SimplePlayerActivity.class);
        SimplePlayerActivity a = controller.get();
        ((EditText) a.findViewById(R.id.editTextCommentSubjectFragment)).setText("Offer");
        // commentInput is a static field that always points at the latest CommentFragment's input,
        // so after reopening it shows the new screen's text.
        CommentFragment.commentInput.setText("Call back on Monday");
        // Nothing has been saved yet, and the database holds both texts after destroy, so tearing
        // the screen down is what stores them.
        controller.pause().stop().destroy();

        RecordingDatabase db = new RecordingDatabase(app);
        db.openRead();
        assertEquals("Offer", db.getSubject(id));
        assertEquals("Call back on Monday", db.getComment(id));
        db.close();
        controller = open(SimplePlayerActivity.class);
        assertEquals("Call back on Monday", CommentFragment.commentInput.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void lowLevelPlayerDecodesThroughEqualizerToAudioTrackAndStopsAtEnd() throws Exception {
        RecordingUtils.enableLowLevelPlayer(app);
        // A sample of 100 (low byte 100, high byte 0, little-endian) times 10 is 1000, the value
        // checked for every output sample.
        RecordingUtils.setMode(40); // +20 dB: ten times the amplitude
        // 16000 bytes are 8000 16-bit samples, which at 8000 Hz in stereo is 4000 frames, half a
        // second of audio.
        byte[] track = new byte[16000];
        for (int i = 0; i < track.length; i += 2) {
            track[i] = 100;
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/3gpp", 8000, 2), track);
        // The fake decoder copies each input buffer unchanged, so any change in the played bytes
        // comes from the equalizer gain.
        ShadowMediaCodec.addDecoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(1000, 1000, (in, out) -> out.put(in)));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        int[] channels = new int[1];
        // AudioTrack data arrives from the player's playback thread, so writes and the later read
        // both lock played.
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
                channels[0] = format.getChannelCount();
            }
        });
        ActivityController<SimplePlayerActivityLowLevel> controller = open(SimplePlayerActivityLowLevel.class);
        SimplePlayerActivity a = controller.get();
        // Completion rewinds the screen to the play icon.
        for (int i = 0; i < 200 && icon(a.playButton) != a.playIcon; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(a.playIcon, icon(a.playButton));
        assertFalse(a.mediaPlayer.isPlaying());
        byte[] out;
        synchronized (played) {
            out = played.toByteArray();
        }
        // The same byte count shows that every decoded sample reached the AudioTrack, with none
        // dropped or repeated.
        assertEquals(track.length, out.length);
        assertEquals(2, channels[0]); // a stereo file plays on a stereo track
        for (int i = 0; i < out.length; i += 2) {
            // This rebuilds each little-endian 16-bit sample: the low byte is masked to unsigned
            // and the signed high byte is shifted up.
            assertEquals(1000, (out[i] & 0xff) | (out[i + 1] << 8));
        }
        // The mode is static state, so it is set back to 0 before the next test runs.
        RecordingUtils.setMode(0);
        controller.pause().stop().destroy();
    }

    @Test
    public void sharesFromAndToThePausedPosition() throws Exception {
        ActivityController<SimplePlayerActivity> controller = open(SimplePlayerActivity.class);
        SimplePlayerActivity a = controller.get();
        // The first click pauses at the start, and the seek then moves the paused position to 2000
        // ms.
        a.playButton.performClick();
        SeekBar seekBar = a.findViewById(R.id.seekBarPlayer);
        seekBar.setProgress(2000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        a.optionsButton.performClick();
        // Clearing the services started so far makes getNextStartedService in the helper return
        // the convert request from the share button.
        shadowOf(a).clearStartedServices();
        assertTrue(((TextView) a.findViewById(R.id.cutnshareTitle)).getText().toString().endsWith("(Ad)"));

        sharesFromAndToTwoSeconds(a);

        // The menu: the player settings, then the external player.
        Menu menu = shadowOf(a).getOptionsMenu();
        a.onOptionsItemSelected(menu.getItem(0));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainPreferencesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("player_prefs", started.getStringExtra("action"));
        // FileProvider keeps path roots for each authority in a static cache. Roots left from an
        // earlier test's application folders would not match this test's files, so the cache is
        // emptied before the external-player item builds a content URI.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>()); // roots of an earlier test's folders
        a.onOptionsItemSelected(menu.getItem(2));
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getData().getPath().endsWith("/call.amr"));
        controller.pause().stop().destroy();

        // Another recording's screen starts from the beginning, not from the paused position.
        store("other.amr");
        // This opens the new row's screen, because store replaced path and id; position is still
        // 2000 from the paused call.amr, and the assertion shows it is not used for a different
        // recording.
        controller = open(SimplePlayerActivity.class);
        assertTrue(controller.get().mediaPlayer.getCurrentPosition() < 1000);
        controller.pause().stop().destroy();
    }

    /** Cut and share from and to the played position, 2 s: the range reaches the converter in microseconds. */
    static void sharesFromAndToTwoSeconds(Activity a) {
        a.findViewById(R.id.share_from_here).performClick();
        ConvertRequest request = (ConvertRequest) shadowOf(a).getNextStartedService().getSerializableExtra("request");
        // 2000 ms is 2,000,000 µs, and -1 marks the open end of the range, here the end.
        assertEquals(2000000L, request.getStartRange());
        assertEquals(-1L, request.getEndRange());
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.share_to_here).performClick();
        request = (ConvertRequest) shadowOf(a).getNextStartedService().getSerializableExtra("request");
        assertEquals(-1L, request.getStartRange());
        assertEquals(2000000L, request.getEndRange());
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
