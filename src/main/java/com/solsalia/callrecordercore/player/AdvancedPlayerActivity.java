/*
 * Plays one call recording through a bound MediaService and shows it in a two-page pager, with
 * playback on page 0 and a comment editor on page 1. Recording details arrive as intent extras in
 * onCreate or onNewIntent, the Recording row is read from RecordingDatabase, and startPlayback
 * hands the file path, boost mode and a PlaybackEventRelay listener to the service player. Service
 * callbacks for state and progress update lastPosition and the stored duration, then post UI
 * updater objects to the main thread. Binds come in pairs: MediaService in onStart and onStop, and
 * ConverterService plus the headset receivers in onResume and onPause. When the custom player is
 * chosen, LoudnessController uses the current audio route to decide how volume keys behave and
 * whether a loudness boost dialog is offered.
 */
package com.solsalia.callrecordercore.player;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.IBinder;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsalia.audioservice.MediaService;
import com.solsalia.audioservice.PlayerServiceConnection;
import com.solsalia.audioservice.api.PlaybackEventListener;
import com.solsalia.audioservice.api.PlaybackProgress;
import com.solsalia.audioservice.api.PlayerStateListener;
import com.solsalia.audioservice.coverter.ConverterService;
import com.solsalia.callrecordercore.AppSettings;
import com.solsalia.callrecordercore.ImageUtils;
import com.solsalia.callrecordercore.Logger;
import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Settings2;
import com.solsalia.callrecordercore.DisplayHelper;
import com.solsalia.callrecordercore.ShareLauncher;
import com.solsalia.callrecordercore.ads.AdFactory;
import com.solsalia.callrecordercore.a.PlaybackControls;
import com.solsalia.callrecordercore.platform.DeviceInfo;
import com.with.recordercalling.R;

import java.util.concurrent.atomic.AtomicBoolean;

import widgets.dialog.loudness.callback.LevelChangeListener;

public class AdvancedPlayerActivity extends AppCompatActivity implements AvatarProvider, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener, PlayerStateListener, View.OnTouchListener, LoudnessPlayerDialog.LoudnessChangeListener, PlayerDialogFragment.PlayerCallback {
    private Resources resources = null;
    private ViewPager pager;
    private RecordingDatabase databaseHelper;
    Intent intent = null;
    int recordingId = 0;
    /**
     * Starts at -1 until known; the intent extra overwrites it, and so does any positive duration
     * the player reports that differs from it.
     */
    int duration = -1;
    String filePath = "";
    String callerName = "";
    private String phoneNumber = "";
    /**
     * Drawable ids resolved from theme attributes in onCreate; each is 0 if the theme does not
     * define its attribute.
     */
    private int editIconRes;
    private int exportIconRes;
    int playIconRes;
    int pauseIconRes;

    private Equalizer equalizer;
    private FragmentPagerAdapter pagerAdapter;
    private RecordingDatabase spareDatabase = null;
    private PlaybackControls adBanner = null;
    private AudioManager audioManager = null;
    private SharedPreferences preferences = null;
    /**
     * Smaller contact photo from loadContactImage, returned through getAvatar; null until a
     * contact key yields a photo.
     */
    Bitmap avatar = null;

    String contactKey = null;
    private Recording recording;
    /**
     * Created only when the custom player implementation is selected; every loudness feature below
     * is gated on it being non-null.
     */
    private LoudnessController loudnessHelper;

    final Object serviceLock = new Object();
    boolean serviceBound = false;
    PlayerServiceConnection serviceConnection = null;
    PlaybackEventListener playerListener = null;
    ImageButton playButton;
    SeekBar seekBar;
    TextView callProgressView;
    TextView durationView;
    ImageButton optionsButton;
    /**
     * Counts onStart calls; startPlayback(false) returns early once this reaches 2, so only the
     * first start plays automatically.
     */
    private int startCount = 0;
    /**
     * Set from progress reports as position times 1000 and reset to 0 when playback stops or
     * finishes; the share buttons read it as the cut point.
     */
    long lastPosition = 0L;
    private int shareSequence = 0;

    /**
     * Null until ConverterService binds in onResume, and null again after it disconnects;
     * ShareLauncher receives it as is.
     */
    ConverterService.LocalBinder converterBinder = null;
    private ServiceConnection converterConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            converterBinder = (ConverterService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            converterBinder = null;
        }
    };
    private LevelChangeListener loudnessDialogListener = new LoudnessDialogListener(this);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are intercepted only while the custom player is active and actually playing;
        // otherwise the system adjusts the music stream as usual.
        if (loudnessHelper != null && serviceConnection != null
                && serviceConnection.getPlayer().isPlaying()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                // Below maximum volume, the key adjusts system volume normally and any boost mode
                // is dropped back to 0.
                if (!loudnessHelper.isVolumeMax()) {
                    RecordingUtils.setMode(0);
                    return super.dispatchKeyEvent(event);
                } else {
                    // Already at maximum, pressing up offers the loudness dialog instead, and the
                    // key is consumed only if the dialog is shown; otherwise it falls through to
                    // super below.
                    if (loudnessHelper.maybeShowLoudnessWarning(true))
                        return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Down passes through when no boost is active or volume is below maximum; for
                // example, with mode 1 at maximum volume, the dialog is offered instead of
                // lowering the volume.
                if ((RecordingUtils.getMode() <= 0)
                        || !loudnessHelper.isVolumeMax()) {
                    RecordingUtils.setMode(0);
                    return super.dispatchKeyEvent(event);
                } else {
                    if (loudnessHelper.maybeShowLoudnessWarning(true))
                        return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        int currentItemIndex = pager.getCurrentItem();
        // Page 1 is the comment editor, so back first returns to page 0; only a back press from
        // page 0 stops playback and leaves.
        if (currentItemIndex == 1) {
            pager.setCurrentItem(0, true);
        } else {
            try {
                stopPlayback();
                // An IllegalStateException from the superclass is logged rather than propagated,
                // so that back press is simply dropped.
                super.onBackPressed();
            } catch (IllegalStateException e) {
                Log.e("AdvancedPlayerActivity",
                        "IllegalStateException in onBackPressed", e);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // UI changes are posted to the main thread, then the equalizer, if one exists, is released
        // and its reference cleared.
        runOnUiThread(new CompletionUiUpdater(this));
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated
        // layout and the attributes read below use it.
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        databaseHelper = new RecordingDatabase(this);

        // Loudness support depends on the audio-player-impl preference being exactly
        // player-custom; the result is applied at the end of this method.
        boolean customPlayerEnabled = RecordingUtils
                .getString2(this, "audio-player-impl", "")
                .equals("player-custom");

        serviceConnection = new MediaServiceConnection(this);

        // Indices in the result follow the order of this attribute array: 0 edit, 1 export, 2
        // pause, 3 play.
        TypedArray iconAttributes = getTheme().obtainStyledAttributes(
                new int[] { R.attr.editActionIcon,
                        R.attr.exportActionIcon, R.attr.playerPauseIcon,
                            R.attr.playerPlayIcon });
        editIconRes = iconAttributes.getResourceId(0, 0);
        exportIconRes = iconAttributes.getResourceId(1, 0);
        pauseIconRes = iconAttributes.getResourceId(2, 0);
        playIconRes = iconAttributes.getResourceId(3, 0);
        setContentView(R.layout.player_wrapped);
        RecordingUtils.applyToolbarTheme(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intent = getIntent();
        recordingId = intent.getIntExtra("id", 0);
        filePath = intent.getStringExtra("filepath");
        filePath = RecordingUtils.resolveSdcardPath(filePath);
        duration = intent.getIntExtra("duration", -1);
        callerName = intent.getStringExtra("name");
        phoneNumber = intent.getStringExtra("phoneNumber");
        resources = getResources();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The database is opened only for this read and closed in finally even if the lookup
        // throws; later code checks recording for null before using it.
        databaseHelper.openRead();
        try {
            this.recording = databaseHelper.getRecording(recordingId);
        } finally {
            databaseHelper.close();
        }

        this.pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager(),
                getBaseContext());
        this.pager = (ViewPager) findViewById(R.id.pagerPlayer);
        pager.setAdapter(this.pagerAdapter);

        pager.addOnPageChangeListener(new PlayerPageListener(this));

        this.callProgressView = (TextView) findViewById(R.id.callProgress);
        this.durationView = (TextView) findViewById(R.id.recordingDuration);

        loadContactImage();

        seekBar = (SeekBar) findViewById(R.id.seekBarPlayer);
        seekBar.setOnSeekBarChangeListener(this);

        playButton = (ImageButton) findViewById(R.id.btnPlay);
        // Tapping play shows the pause icon and resumes whatever source the player already holds;
        // mode and listener are re-applied after play, in the same order as startPlayback.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setImageResource(pauseIconRes);
                serviceConnection.getPlayer().play();
                serviceConnection.getPlayer().setMode(RecordingUtils.getMode());
                serviceConnection.getPlayer().setListener(playerListener);
            }
        });

        // The share sheet starts hidden and is opened only by the options button; sharing either
        // way, or cancel, hides it again.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });


        // The two share buttons differ only in which position argument receives lastPosition
        // (passed on in microseconds). The other argument is -1.
        findViewById(R.id.share_to_here).setOnClickListener(v -> {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (recording != null) {
                ShareLauncher sharer = new ShareLauncher(this, recording);
                sharer.setFilePath(filePath);
                // shareSequence++ gives every share request a new, increasing number.
                sharer.startOrShowProgress(converterBinder, -1L, lastPosition * 1000L, shareSequence++);
            }
        });

        findViewById(R.id.share_from_here).setOnClickListener(v -> {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (recording != null) {
                ShareLauncher sharer = new ShareLauncher(this, recording);
                sharer.setFilePath(filePath);
                sharer.startOrShowProgress(converterBinder, lastPosition * 1000L, -1L, shareSequence++);
            }
        });

        findViewById(R.id.cancel).setOnClickListener(v -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        optionsButton = (ImageButton) findViewById(R.id.optionsButton);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        DisplayHelper displayHelper = new DisplayHelper(this);
        if (displayHelper.shouldAdjustPan()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Ads are created only for installs that are not ad-free and only on devices older than
        // Ice Cream Sandwich; those windows also pan for the keyboard.
        if (!Settings2.isAdFree(this) && !RecordingUtils.isIceCreamSandwichOrLater()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            adBanner = AdFactory.createPlaybackControls(this,
                    preferences, (ViewGroup) this.findViewById(R.id.adMobView));
            adBanner.setListener(RecordingUtils.Screen.PLAYER_SCREEN);
        }

        // Hardware volume keys on this screen drive the music stream, the same stream
        // LoudnessController compares against its maximum.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initPlayerListener();

        // Created last, after the views and the listener exist; its receivers are registered
        // later, in onResume.
        if (customPlayerEnabled) {
            loudnessHelper = new LoudnessController();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Settings and external player share item id 1, which is why onOptionsItemSelected matches
        // items by title; the loudness item uses id 3.
        menu.add(0, 1, 0, resources.getString(R.string.settings));
        int currentItemIndex = pager.getCurrentItem();
        // On page 0 the comment action sits on the bar and external player goes to overflow; on
        // page 1 there is no comment item and external player takes the bar.
        if (currentItemIndex == 0) {
            updateTitle();
            MenuItem editComment = menu.add(0, 2, 0,
                    resources.getString(R.string.comment));
            editComment.setIcon(editIconRes);
            editComment.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem externalPlayer = menu.add(0, 1, 0,
                    resources.getString(R.string.external_player));
            externalPlayer.setIcon(exportIconRes);
            externalPlayer.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            getSupportActionBar().setTitle(R.string.edit_comment);
            MenuItem externalPlayer = menu.add(0, 1, 0,
                    resources.getString(R.string.external_player));
            externalPlayer.setIcon(exportIconRes);
            externalPlayer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (loudnessHelper != null)
            loudnessHelper.addLoudnessMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null)
            adBanner.stop();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The stored intent is replaced so getCallerName and loadContactImage read the new extras.
        intent = newIntent;
        int oldId = recordingId;
        recordingId = intent.getIntExtra("id", 0);
        filePath = intent.getStringExtra("filepath");
        filePath = RecordingUtils.resolveSdcardPath(filePath);
        duration = intent.getIntExtra("duration", -1);
        callerName = intent.getStringExtra("name");
        phoneNumber = intent.getStringExtra("phoneNumber");

        // A fresh relay listener is created, but it reaches the player only when startPlayback or
        // the play button sets it.
        initPlayerListener();

        /*
         * Load new recording from DB
         */
        if (this.recording == null
                || this.recording.getId() != recordingId) {
            this.databaseHelper.openRead();
            try {
                this.recording = databaseHelper
                        .getRecording(recordingId);
            } finally {
                this.databaseHelper.close();
            }
        }

        /*
         * Start playing new recording
         */
        if (oldId != recordingId && serviceConnection != null) {
            loadContactImage();
            startPlayback(true);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            stopPlayback();
            finish();
        } else if (item.getTitle().equals(resources.getString(R.string.settings))) {
            startActivity(RecordingUtils.getPlayerPrefsIntent(this));
        } else if (item.getTitle().equals(resources.getString(R.string.comment))) {
            pager.setCurrentItem(1, true);
        } else if (item.getTitle().equals(resources.getString(R.string.external_player))) {
            RecordingUtils.openInExternalPlayer(this, filePath);
        } else if (loudnessHelper != null && (item != null ? item.getTitle().toString() : "").equals(resources.getString(R.string.loudness_level))) {
            if (!loudnessHelper.isVolumeMax()) {
                loudnessHelper.setVolumeMax();
            }
            loudnessHelper.maybeShowLoudnessWarning(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();

        playButton.setImageResource(playIconRes);
        // The audio manager settings are re-applied on pause with the same arguments as in
        // onResume.
        RecordingUtils.applyAudioManager(this, audioManager, true);
        if (loudnessHelper!=null)
            loudnessHelper.unregisterReceivers();

        // Pairs with the ConverterService bind made in onResume.
        if (converterConnection != null)
            unbindService(converterConnection);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Settings are reloaded on every resume, before the superclass resumes.
        AppSettings.getInstance(this).reload();
        super.onResume();
        RecordingUtils.applyAudioManager(this, audioManager, true);
        if (loudnessHelper!=null) {
            loudnessHelper.registerReceivers();
        }

        Intent converterIntent = new Intent(this, ConverterService.class);
        bindService(converterIntent, converterConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        startCount++;

        Intent serviceIntent = new Intent(AdvancedPlayerActivity.this,
                MediaService.class);
        // The connection is attached to this activity before binding so its callbacks have a
        // target when the service connects.
        serviceConnection.attach(this);
        // Start the service in the foreground on API 28 and above
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            startForegroundService(serviceIntent);
        }

        bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the bindService in onStart.
        if (serviceConnection != null) {
            // The service is asked to run its background check before this activity's binding goes
            // away.
            MediaService.sendCommand(this, "recorderservice.background_check");
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; that case is logged and ignored.
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.e("AdvancedPlayerActivity", "Failed to unbind service", e);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (serviceConnection != null) {
            // Seeks only when the user releases the thumb; the bar's progress goes to seekTo
            // unchanged, so the bar must be scaled in the player's position units.
            serviceConnection.getPlayer().seekTo(bar.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private void initPlayerListener() {
        this.playerListener = new PlaybackEventRelay(this);
    }

    final String getCallerName() {
        // Reads the current intent rather than the callerName field, so it follows onNewIntent.
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("phoneNumber");
        int callType = intent.getIntExtra("call_type", 0);

        // An empty name falls back to the number when it uses only digits, #, * and +; for
        // example, +44123 is shown as is, while Unknown is replaced by the call type label.
        if (name.equals("")) {
            // Display Phone number only for valid numbers, not for private or
            // unknown
            if (isPhoneNumber(number))
                name = number;
            else
                name = RecordingUtils.getCallTypeLabel(this, callType);
        }
        return name;
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the static CommentFragment.commentInput, so that view must exist when this is
        // called.
        imm.hideSoftInputFromWindow(CommentFragment.commentInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void stopPlayback() {
        if (serviceConnection != null) {
            this.serviceConnection.getPlayer().stop();
        }
    }

    private void loadContactImage() {
        if (intent == null && intent.hasExtra("contactkey")) {
            contactKey = "";
        } else {
            contactKey = intent.getExtras().getString("contactkey");
        }

        ImageView imageView = ((ImageView) findViewById(R.id.contactImage));
        View playerContentArea = (findViewById(R.id.playerContentArea));
        Bitmap largeAvatar = null;
        // Photos load only with a non-empty contact key; avatar feeds the content-area background
        // through ImageUtils.createBackground, and largeAvatar fills the contact image view.
        if (contactKey != null && !contactKey.isEmpty()) {
            avatar = Recording.loadContactPhoto(contactKey, getBaseContext(), 2,
                    false);
            largeAvatar = Recording.loadContactPhoto(contactKey, getBaseContext(), 1);
        }
        if (avatar != null)
            ImageUtils.setBackground(this, playerContentArea,
                    ImageUtils.createBackground(avatar, 50));
        if (largeAvatar != null)
            imageView.setImageBitmap(largeAvatar);
    }

    final void updateTitle() {

        getSupportActionBar().setTitle(getCallerName());
    }

    void resumePlayback() {
        // A non-forced start, so it does nothing after the first onStart or when the intent
        // carries continue.
        startPlayback(false);
    }

    @Override
    public Bitmap getAvatar() {
        return avatar;
    }

    private boolean isPhoneNumber(String string) {
        // The nested brackets form one character class, the union of digits, #, * and +, and
        // matches requires the whole string to use only those characters.
        return (string != null && string.matches("[[0-9][#][*][+]]*"));
    }

    @Override
    public void onPlayerStateChanged(int status) {
        // Codes 0, 1 and 2 reset lastPosition, so a share after that cuts at 0; codes 3 and 4 only
        // update the UI, and any other code is ignored.
        switch (status) {
            case 0:
                lastPosition = 0L;
                runOnUiThread(new StoppedUiUpdater(this));
                break;
            case 1:
            case 2:
                lastPosition = 0L;
                runOnUiThread(new FinishedUiUpdater(this));
                break;
            case 3:
                runOnUiThread(new FileStartedUiUpdater(this));
                break;
            case 4:
                runOnUiThread(new StartedUiUpdater(this));
                break;
        }
    }

    void startPlayback(boolean force) {
        // Non-forced calls stop here; for example, the first onStart gives startCount 1 and
        // playback starts, but after returning from the background startCount is 2 and playback is
        // not restarted.
        if (!force) {
            if (intent == null
                    || intent.hasExtra("continue")
                    || startCount >= 2)
                return;
        }
        // The player's default volume handling is turned off when LoudnessController manages the
        // boost.
        serviceConnection.getPlayer().setDefaultVolumeHandling(loudnessHelper==null);
        serviceConnection.getPlayer().setDataSource(filePath);
        serviceConnection.getPlayer().play();
        serviceConnection.getPlayer().setMode(RecordingUtils.getMode());
        serviceConnection.getPlayer().setListener(playerListener);
    }

    @Override
    public void onPlaybackProgress(PlaybackProgress progress) {
        lastPosition = (progress.getPosition()*1000L);
        int reportedDuration = (int)progress.getDuration();
        // Only a positive duration that differs from the cached one is written; for example, an
        // intent duration of -1 and a reported 63000 trigger one write, and later ticks match and
        // skip it.
        if (reportedDuration != duration && reportedDuration > 0) {
            RecordingDatabase database = new RecordingDatabase(
                    AdvancedPlayerActivity.this);
            database.openWrite();
            try {
                database.updateRecordingDuration(recordingId, reportedDuration);
                // The cache is updated only after a successful write, so after an SQLiteException
                // the next progress tick tries again.
                duration = reportedDuration;
            } catch (SQLiteException ex) {
                Logger.error("AdvancedPlayerActivity",
                        "updateRecordingDuration", ex);
            } finally {
                database.close();
            }
        }
        runOnUiThread(new ProgressUiUpdater(this, progress));
    }

    @Override
    public void onLoudnessChanged(int level) {
        if (loudnessHelper!=null)
            loudnessHelper.setLoudnessLevel(level);
    }

    @Override
    public boolean canAdjustVolume() {
        return true;
    }

    /**
     * Tracks wired and Bluetooth audio routes to decide when the loudness menu item and boost
     * dialog are offered; both are hidden or skipped while either route is active.
     */
    private class LoudnessController {

        private Menu optionsMenu = null;
        private LoudnessPlayerDialog loudnessDialog = null;
        /**
         * Set when the loudness dialog is shown, and cleared by setLoudnessLevel or a failed show,
         * so only one dialog is opened at a time.
         */
        private AtomicBoolean dialogShown = null;
        private AtomicBoolean warningPending = null;
        private IntentFilter headsetFilter = null;
        private IntentFilter aclConnectedFilter = null;
        private IntentFilter aclDisconnectedFilter = null;
        private IntentFilter a2dpFilter = null;

        private HeadsetReceiver headsetReceiver = null;
        private PlayerDialogFragment loudnessWarningDialog = null;

        /**
         * Changed only by ACTION_HEADSET_PLUG broadcasts handled in HeadsetReceiver.
         */
        private boolean headsetPlugged = false;
        private AudioManager audioManager = null;

        public LoudnessController() {

            dialogShown = new AtomicBoolean(false);
            warningPending = new AtomicBoolean(false);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            headsetReceiver = new HeadsetReceiver();
            headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            /*
             * If device is not up to android 3.0 we monitor ACL
             */
            aclConnectedFilter = new IntentFilter(
                    BluetoothDevice.ACTION_ACL_CONNECTED);
            aclDisconnectedFilter = new IntentFilter(
                    BluetoothDevice.ACTION_ACL_DISCONNECTED);

            // If device is up to android 3.0 we monitor a2dp
            a2dpFilter = new IntentFilter(
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

        }

        private boolean isVolumeMax() {
            // A missing AudioManager counts as already at maximum.
            return (audioManager == null || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >= audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }

        private boolean isHeadsetPlugged() {
            return headsetPlugged;
        }

        private void setVolumeMax() {
            // Flags 0 set the volume without showing the system volume panel.
            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        private void setLoudnessItemVisible(boolean visible) {
            // Item 3 is reachable only after addLoudnessMenuItem stored the menu; before that this
            // call does nothing.
            if (optionsMenu != null)
                optionsMenu.findItem(3).setVisible(visible);
        }

        private void showLoudnessItem() {
            setLoudnessItemVisible(true);
        }

        private boolean isBluetoothAudioOn() {
            if (audioManager != null)
                return (audioManager.isBluetoothA2dpOn() | audioManager
                        .isBluetoothScoOn());
            return false;
        }

        private boolean showLoudnessWarning(boolean autoHide) {
	        /*
	         * Don't bother with dialog if headset is on
	         */
            if (!(isBluetoothAudioOn() || isHeadsetPlugged())
                    || !RecordingUtils.getBoolean2(AdvancedPlayerActivity.this,
                    "show_loudness_warning_dialog", true)) {
                // compareAndSet lets only the first caller build and show the dialog; later calls
                // return true without opening a second one.
                if (dialogShown.compareAndSet(false, true)) {
                    try {
                        loudnessDialog = LoudnessPlayerDialog.newInstance(
                                RecordingUtils.getMode(), autoHide);
                        loudnessDialog.setListener(loudnessDialogListener);
                        FragmentManager fm = getSupportFragmentManager();
                        loudnessDialog.show(fm, "");
                    } catch (Exception e) {
                        // A failed show resets the flag so a later attempt can try again.
                        dialogShown.set(false);
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        public void unregisterReceivers() {
            // unregisterReceiver removes every filter this receiver was registered with in
            // registerReceivers.
            unregisterReceiver(headsetReceiver);
        }

        public void registerReceivers() {

            registerReceiver(headsetReceiver, headsetFilter);
            // Before Honeycomb, Bluetooth ACL connect and disconnect events are watched; on later
            // versions, A2DP connection state is watched instead.
            if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                registerReceiver(headsetReceiver, aclConnectedFilter);
                registerReceiver(headsetReceiver, aclDisconnectedFilter);
            } else {
                registerReceiver(headsetReceiver, a2dpFilter);
            }
        }

        public void addLoudnessMenuItem(Menu menu) {
            // The menu is kept so receiver callbacks can later show or hide item 3.
            optionsMenu = menu;
            MenuItem loudnessItem = menu.add(0, 3, 0, resources.getString(R.string.loudness_level));
            MenuItemCompat.setShowAsAction(loudnessItem, MenuItem.SHOW_AS_ACTION_NEVER);
	        /*
	         * If headset is on dont show the menu item
	         */
            if (isHeadsetPlugged() || isBluetoothAudioOn()) {
                setLoudnessItemVisible(false);
            }
        }

        private synchronized void dismissDialogs() {
            if (loudnessDialog != null && loudnessDialog.isAdded()) {
                loudnessDialog.dismiss();
            }
            // The warning dialog is dismissed only while the show_loudness_warning_dialog
            // preference is on.
            if (RecordingUtils.getBoolean2(AdvancedPlayerActivity.this,
                    "show_loudness_warning_dialog", true)
                    && loudnessWarningDialog != null
                    && loudnessWarningDialog.isAdded()) {
                loudnessWarningDialog.dismiss();
            }
        }

        private boolean maybeShowLoudnessWarning(boolean autoHide) {
            // Returns false without showing anything when the dialog is already visible or audio
            // goes to a wired headset or Bluetooth.
            if ((loudnessDialog != null && loudnessDialog.isVisible())
                    || isHeadsetPlugged() || isBluetoothAudioOn())
                return false;
            return showLoudnessWarning(autoHide);
        }

        public void refreshPlayback(boolean itemVisible) {
            // Any new audio route drops the boost mode back to 0 and pushes it to the player. Open
            // dialogs are then closed, and the item is shown or hidden by itemVisible.
            RecordingUtils.setMode(0);
            if (serviceConnection != null) {
                serviceConnection.getPlayer().setMode(RecordingUtils.getMode());
            }

            dismissDialogs();
            setLoudnessItemVisible(itemVisible);

            dismissDialogs();
            setLoudnessItemVisible(itemVisible);
        }

        public void setLoudnessLevel(int level) {
            // Stores the chosen level as the global mode and re-arms the dialog; the player gets
            // the new mode at its next setMode call, from startPlayback, the play button or
            // refreshPlayback.
            RecordingUtils.setMode(level);
            dialogShown.set(false);

        }

        private class HeadsetReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    Logger.debug("AdvancedPlayerActivity", "ACTION_CONNECTION_STATE_CHANGED");
                    int state = intent
                            .getIntExtra(BluetoothProfile.EXTRA_STATE,
                                    -1);
                    switch (state) {
                        // A connected Bluetooth device resets the boost and hides the item; a
                        // disconnect shows the item again unless a wired headset is still plugged
                        // in.
                        case BluetoothProfile.STATE_CONNECTED:
                            refreshPlayback(false);

                            break;

                        case BluetoothProfile.STATE_DISCONNECTED:
                            if (!isHeadsetPlugged()) {
                                showLoudnessItem();
                            }
                            break;
                        default:
                            break;
                    }

                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    refreshPlayback(false);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    if (!isHeadsetPlugged()) {
                        showLoudnessItem();
                    }
                } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    // Headset plug state 0 means unplugged and 1 means plugged; other values are
                    // ignored.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            headsetPlugged = false;
                            if (!isBluetoothAudioOn()) {
                                showLoudnessItem();
                            }
                            break;
                        case 1:
                            headsetPlugged = true;
                            refreshPlayback(false);

                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }
}
