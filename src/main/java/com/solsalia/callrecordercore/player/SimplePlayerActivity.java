/*
 * Plays a single call recording and shows its progress, with a second pager page for editing the
 * comment. onCreate reads the recording id, path and expected duration from the intent, wires the
 * buttons and bottom sheet, then calls startPlayback, which builds the player and starts a
 * background thread that polls the position once a second and posts UI updates. The static
 * position field is shared by that thread, the seek bar, the click listener and the runnables, and
 * it outlives the activity for the same recording. onPause releases the player, which ends the
 * polling loop. The cut-and-share actions hand the current position to a converter service bound
 * in onResume and unbound in onPause.
 */
package com.solsalia.callrecordercore.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.AudioPlayer;
import app.player.PlayerFactory;

import com.solsalia.audioservice.coverter.ConverterService;
import com.solsalia.callrecordercore.DisplayHelper;
import com.solsalia.callrecordercore.ImageUtils;
import com.solsalia.callrecordercore.Logger;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.AppSettings;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.ShareLauncher;
import com.solsalia.callrecordercore.ads.AdFactory;
import com.solsalia.callrecordercore.a.PlaybackControls;
import com.solsalia.callrecordercore.platform.DeviceInfo;
import com.with.recordercalling.R;

import java.io.IOException;

/**
 * Activity for playing audio recordings.
 */
public class SimplePlayerActivity extends AppCompatActivity implements
        AvatarProvider,
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {
    Intent intent = null;
    /**
     * Static so other classes in the package can switch pages without holding the activity.
     */
    public static ViewPager pager;
    FragmentPagerAdapter pagerAdapter;
    int recordingId = 0;
    String filePath = "";
    protected AudioPlayer mediaPlayer;
    /**
     * Milliseconds into the current recording; static, so reopening the same recording resumes
     * from here.
     */
    public static int position=0;
    /**
     * The recording that position belongs to; another recording starts from the beginning.
     */
    private static int positionRecordingId = 0;
    private static int duration;
    private Equalizer equalizer;
    Resources resources = null;
    SeekBar seekBar;
    TextView progressText;
    private TextView durationText;
    /**
     * Starts null and is not assigned anywhere in this class.
     */
    RecordingDatabase pendingDatabase = null;
    Runnable progressRunnable = null;
    Handler handler = null;
    private int pendingSeek = 0;
    private PlaybackControls adController = null;

    private Menu menu = null;
    private AudioManager audioManager = null;
    private SharedPreferences preferences = null;
    private Bitmap contactPhoto = null;
    private String contactKey = null;
    private int editIcon;
    private int exportIcon;
    ImageButton playButton;
    ImageButton optionsButton;
    int pauseIcon;
    int playIcon;

    /**
     * Not used by any code in this class.
     */
    final Object lock = new Object();
    boolean keyboardHidden = false;
    private long lastUpdateTime = 0;
    private int shareCounter = 0;

    /**
     * Called after the player is created and before its data source is set; empty here, so any
     * setup must come from an override.
     */
    protected void preparePlayer() {

    }

    /**
     * Called by PlayerPageChangeListener on the first scroll after page 0 is selected: the comment
     * keyboard hides once the player page is back.
     */
    void hideCommentKeyboard() {
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the static input view of the comment page, so that page must already have created
        // its view.
        imm.hideSoftInputFromWindow(CommentFragment.commentInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private RecordingDatabase db;
    private Recording recording;

    /**
     * Picks the toolbar title: the contact name when one is given, otherwise the number when it
     * looks like a phone number, otherwise a label for the call type. For example, an empty name
     * with the number "0123" shows "0123", while a number containing letters falls back to the
     * call type label.
     */
    final void updateTitle() {
        String name = intent.getStringExtra("name");
        String phoneNumber = intent.getStringExtra("phoneNumber");
        int callType = intent.getIntExtra("call_type", 0);

        if (name.equals("")) {
            if (isPhoneNumber(phoneNumber)) {
                getSupportActionBar().setTitle(phoneNumber);
            } else {
                getSupportActionBar().setTitle(RecordingUtils.getCallTypeLabel(this, callType));
            }
        } else {
            getSupportActionBar().setTitle(name);
        }
    }

    /**
     * Attaches an equalizer to the player's audio session and raises every band to the top of its
     * allowed range. Needs a player that already exists. If creation fails, the field stays null
     * and playback carries on without it.
     */
    void setupEqualizer() {
        // Create the Equalizer
        try {
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        } catch (Exception e) {
            equalizer = null;
            return;
        }

        equalizer.setEnabled(true);
        short bands = equalizer.getNumberOfBands();

        for(short i = 0;i < bands;i++) {
            // Index 1 of the range pair is the upper limit; index 0 would be the lower.
            final short maxEQLevel = equalizer.getBandLevelRange()[1];

            try {
                // Try to set all bands to max
                equalizer.setBandLevel(i, maxEQLevel);
            } catch (Exception e){
                Log.e("PlayerActivity", "Failed to set band level");
            }
        }
    }

    /**
     * Builds a fresh player, prepares it synchronously from filePath, fixes the stored duration,
     * restores the saved position and starts it. Any failure during setup is only printed. The
     * polling thread is still started afterwards, and it keeps running as long as mediaPlayer is
     * non-null.
     */
    void startPlayback() {

        mediaPlayer = new PlayerFactory(this).createPlayer();
        preparePlayer();

        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            setupEqualizer();
        }

        // A new thread is made on every call; the old one stops by itself once the field it polls
        // is nulled.
        playbackThread = new Thread(new PlaybackLoopTask(this));
        try {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            // Store the real duration if it differs from the one we were given
            if (duration != knownDuration && duration > 0) {
                RecordingDatabase database = new RecordingDatabase(this);
                database.openWrite();
                try {
                    database.updateRecordingDuration(recordingId, duration);
                    knownDuration = duration;
                } catch(SQLiteException exception) {
                    Logger.error("PlayerActivity",
                            "updateRecordingDuration", exception);
                } finally {
                    database.close();
                }
            }
            durationText.setText(RecordingUtils.formatDuration(duration));
            // The seek bar works in the same milliseconds as position, so progress maps straight
            // to the player.
            seekBar.setMax(duration);
            // A zero position is the start already, so no seek is needed.
            if (position != 0) {
                try {
                    mediaPlayer.seekTo(position);
                } catch(IllegalStateException exception) {
                    Log.d("PlayerActivity", "Failed to seek", exception);
                }
            }
            mediaPlayer.start();
        } catch(IllegalArgumentException exception) {
            exception.printStackTrace();
        } catch(SecurityException exception) {
            exception.printStackTrace();
        } catch(IllegalStateException exception) {
            exception.printStackTrace();
        } catch(IOException exception) {
            exception.printStackTrace();
        }

        playbackThread.start();
    }

    // Polls the player once a second and posts progress updates until the player is released
    void runProgressLoop() {
        boolean playing = false;
        while(true) {
            try {
                Thread.sleep(1000);
            } catch(InterruptedException exception) {
                exception.printStackTrace();
            }
            // The field is read once into a local so a concurrent release in onPause cannot null
            // it between the check and its use.
            AudioPlayer player = mediaPlayer;
            if (player == null) {
                // Exits one tick after onPause or another caller sets mediaPlayer to null.
                break;
            }
            try {
                playing = player.isPlaying();
            } catch(IllegalStateException exception) {
                Log.e("PlayerActivity", "Not yet started?", exception);
                playing = false;
            }
            if (playing) {
                try {
                    position = player.getCurrentPosition();
                } catch(Exception exception) {
                    // Released meanwhile: the position saved at pause stays.
                }
                // Views may only be touched on the main thread, so the update goes through the
                // handler created in onCreate.
                handler.post(progressRunnable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the comment page, Back returns to the player page instead of leaving.
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0, true);
        } else {
            try {
                super.onBackPressed();
            } catch(IllegalStateException exception) {
                Log.e("PlayerActivity", "IllegalStateException in onBackPressed",
                        exception);
            }
        }
    }

    /**
     * The next play starts from the beginning. The equalizer is released because startPlayback
     * creates a new one along with a new player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        position = 0;
        // Completion may not arrive on the UI thread, so the view reset is posted to it.
        runOnUiThread(new CompletionResetTask(this));
        pendingSeek = 0;
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these attributes fixes the TypedArray indexes read below, from 0 to 3.
        final int[] attrs = new int[] { R.attr.editActionIcon, R.attr.exportActionIcon,
                R.attr.playerPauseIcon, R.attr.playerPlayIcon };
        // The theme must be applied before super.onCreate and before the attributes are read from
        // it.
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        db = new RecordingDatabase(this);
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        editIcon = ta.getResourceId(0, 0);
        exportIcon = ta.getResourceId(1, 0);
        pauseIcon = ta.getResourceId(2, 0);
        playIcon = ta.getResourceId(3, 0);
        setContentView(R.layout.player_wrapped);
        RecordingUtils.applyToolbarTheme(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intent = getIntent();
        recordingId = intent.getIntExtra("id", 0);
        // position is static, so it is kept only when the same recording is reopened. If recording
        // 7 is left at 30000 ms and reopened, it resumes there; opening recording 8 starts at 0.
        if (recordingId != positionRecordingId) {
            position = 0;
            positionRecordingId = recordingId;
        }
        filePath = intent.getStringExtra("filepath");
        filePath = RecordingUtils.resolveSdcardPath(filePath);

        // -1 means the duration is unknown, so startPlayback will write the real one.
        knownDuration = intent.getIntExtra("duration", -1);
        resources = getResources();

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager(), getBaseContext());
        handler = new Handler();

        pager = (ViewPager) findViewById(R.id.pagerPlayer);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PlayerPageChangeListener(this));
        db.openRead();
        try {
            // recording stays null if the lookup yields none, and the share buttons then do
            // nothing.
            recording = db.getRecording(recordingId);
        } finally {
            db.close();
        }
        progressText = (TextView) findViewById(R.id.callProgress);
        durationText = (TextView) findViewById(R.id.recordingDuration);

        // A missing or empty contact key skips both photo loads, leaving the default image and
        // background.
        contactKey = (intent == null) ? "" : intent.getExtras().getString("contactkey");
        ImageView contactView = (ImageView) findViewById(R.id.contactImage);
        View backgroundView = findViewById(R.id.playerContentArea);

        Bitmap largePhoto = null;
        if (contactKey != null && !contactKey.isEmpty()) {
            contactPhoto = Recording.loadContactPhoto(contactKey, getBaseContext(), 2, false);
            largePhoto = Recording.loadContactPhoto(contactKey, getBaseContext(),
                    1);
        }
        if (contactPhoto != null) {
            ImageUtils.setBackground(this, backgroundView, ImageUtils.createBackground(contactPhoto, 50));
        }
        if (largePhoto != null) {
            contactView.setImageBitmap(largePhoto);
        }
        seekBar = (SeekBar) findViewById(R.id.seekBarPlayer);
        seekBar.setOnSeekBarChangeListener(this);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetListener(this));

        // Positions are passed on in microseconds
        findViewById(R.id.share_to_here).setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (recording != null) {

                ShareLauncher shareLauncher = new ShareLauncher(this, recording);
                shareLauncher.setFilePath(filePath);
                // This button sends the position in the third argument with -1 in the second; the
                // other button swaps them. With no player, the saved position is used, for example
                // 12345 ms becomes 12345000. shareCounter gives each request a distinct increasing
                // number starting at 0.
                shareLauncher.startOrShowProgress(converterBinder, -1, mediaPlayer != null ? mediaPlayer.getCurrentPosition() * 1000L : position * 1000L, shareCounter++);
            }
        });
        findViewById(R.id.share_from_here).setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (recording != null) {
                ShareLauncher shareLauncher = new ShareLauncher(this, recording);
                shareLauncher.setFilePath(filePath);
                shareLauncher.startOrShowProgress(converterBinder, mediaPlayer != null ? mediaPlayer.getCurrentPosition() * 1000L : position * 1000L, -1, shareCounter++);
            }
        });

        if (!Settings2.isAdFree(this)) {
            ((TextView)findViewById(R.id.cutnshareTitle)).setText(String.format("%s (%s)", getString(R.string.cut_and_share), getString(R.string.ad)));
        }
        findViewById(R.id.cancel).setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        optionsButton = (ImageButton) findViewById(R.id.optionsButton);
        optionsButton.setOnClickListener(new BottomSheetExpandListener(this, bottomSheetBehavior));
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        // Must exist before startPlayback starts the thread that posts it.
        progressRunnable = new ProgressUpdateTask(this);
        findViewById(R.id.viewPlayer).setKeepScreenOn(true);
        // Runs last among the view setup because it writes durationText and seekBar.
        startPlayback();

        DisplayHelper dh = new DisplayHelper(this);
        if (dh.shouldAdjustPan()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Ads load only for users who are not ad-free and only on Android versions before Ice
        // Cream Sandwich.
        if (!Settings2.isAdFree(this) && !RecordingUtils.isIceCreamSandwichOrLater()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            adController = AdFactory.createPlaybackControls(this, preferences, (ViewGroup)findViewById(R.id.adMobView));
            adController.setListener(RecordingUtils.Screen.PLAYER_SCREEN);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are matched by title in onOptionsItemSelected, so the repeated item ids do not
        // matter.
        menu.add(0, 1, 0, resources.getString(R.string.settings));
        this.menu = menu;

        // Page 0 is the player and page 1 the comment editor; each gets its own title and item
        // set.
        if (pager.getCurrentItem() == 0) {
            updateTitle();
            menu.add(0, 2, 0, resources.getString(R.string.comment))
                    .setIcon(editIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 1, 0,
                    resources.getString(R.string.external_player))
                    .setIcon(exportIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            // On the comment page the external-player item moves to the action bar, since the
            // comment item is not shown there.
            getSupportActionBar().setTitle(R.string.edit_comment);
            menu.add(0, 1, 0,
                    resources.getString(R.string.external_player))
                    .setIcon(exportIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (adController != null) {
            adController.stop();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
        }
        else if (item.getTitle().equals(resources.getString(R.string.settings))) {
            startActivity(RecordingUtils.getPlayerPrefsIntent(this));
        } else if (item.getTitle().equals(resources.getString(R.string.comment))) {
            pager.setCurrentItem(1, true);
        } else if (item.getTitle().equals(resources.getString(R.string.external_player))) {
            RecordingUtils.openInExternalPlayer(this, filePath);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playButton.setImageResource(playIcon);
        if (mediaPlayer != null) {
            // The player is fully released, not paused. Nulling the field stops the polling loop,
            // and position stays so the next play resumes from it.
            playbackThread = null;
            // The elapsed label is set once here because no more progress ticks will come.
            progressText.setText(RecordingUtils.formatDuration(position));
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            findViewById(R.id.viewPlayer).setKeepScreenOn(false);
        }
        RecordingUtils.applyAudioManager(this, audioManager, true);
        // The field is always set at construction, so this unbinds the service bound in onResume.
        if (converterConnection!= null) {
            unbindService(converterConnection);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        AppSettings.getInstance(this).reload();
        super.onResume();
        RecordingUtils.applyAudioManager(this, audioManager, true);

        refreshDisplay();
        final Intent converterIntent = new Intent(this, ConverterService.class);

        // The converter binding is redone on every resume to pair with the unbind in onPause.
        bindService(converterIntent, converterConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passed to ShareLauncher by the share buttons; it starts null.
     */
    ConverterService.LocalBinder converterBinder = null;

    private ServiceConnection converterConnection = new ConverterServiceConnection(this);

    private void refreshDisplay() {
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress,
            boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    /**
     * Only the finished drag is applied, so the player seeks once rather than on every progress
     * change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        position = seekbar.getProgress();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(position);
                if (!mediaPlayer.isPlaying()) {
                    // While playing, the polling loop refreshes the label; only a paused player
                    // needs it set here.
                    progressText.setText(RecordingUtils.formatDuration(position));
                }
            } catch(IllegalStateException exception) {
                Log.d("PlayerActivity", "Failed to seek", exception);
            }
        } else {
            // Without a player, the new spot is kept in position, and startPlayback seeks there on
            // the next play.
            pendingSeek = position;
            progressText.setText(RecordingUtils.formatDuration(position));
        }
    }

    @Override
    public Bitmap getAvatar() {
        // Returns the smaller contact photo loaded in onCreate; null when there is no contact key
        // or no photo.
        return contactPhoto;
    }

    private boolean isPhoneNumber(String phoneNumber) {
        // Accepts only digits, '#', '*' and '+'; any other character makes the title fall back to
        // the call type label.
        return phoneNumber != null &&
                phoneNumber.matches("[[0-9][#][*][+]]*");
    }

    /**
     * Duration from the intent, replaced by the player's value once that is stored in the
     * database.
     */
    int knownDuration = -1;
    /**
     * Set by startPlayback; onPause clears the field, but the thread stops only when mediaPlayer
     * becomes null.
     */
    Thread playbackThread = null;
}
