package com.solsalia.audioservice;

import android.os.Handler;
import android.os.Looper;

import app.player.AudioPlayer;
import app.player.PlayerFactory;

import com.solsalia.audioservice.api.PlaybackEventListener;
import com.solsalia.audioservice.api.PlaybackProgress;
import com.solsalia.audioservice.api.PlayerStateListener;

/**
 * MediaService's player. It plays the file given with setDataSource through the AudioPlayer that
 * PlayerFactory picks, reports progress once a second and its state changes (on the main thread,
 * so a listener set right after play() gets them), and keeps the service in the foreground while
 * it plays. Seek positions are in seconds. Without a service (before the bind) it does nothing.
 */
public class ServicePlayer {

    private final MediaService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile AudioPlayer player;
    private volatile PlaybackEventListener listener;
    private PlayerStateListener stateListener;
    private String dataSource;
    private String playingPath;
    private int mode = 0;
    private boolean defaultVolumeHandling = true;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            AudioPlayer current = player;
            if (current == null) {
                return;
            }
            PlaybackEventListener currentListener = listener;
            if (currentListener != null && current.isPlaying()) {
                currentListener.onPlaybackProgress(new PlaybackProgress(current.getCurrentPosition() / 1000,
                        current.getDuration()));
            }
            handler.postDelayed(this, 1000);
        }
    };

    ServicePlayer(MediaService service) {
        this.service = service;
    }

    void attach(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    /**
     * Plays the current file from its start; does nothing while that file already plays.
     */
    public void play() {
        if (service == null || dataSource == null) {
            return;
        }
        if (isPlaying() && dataSource.equals(playingPath)) {
            return;
        }
        // The service stays in the foreground while one file replaces another.
        releasePlayer();
        final AudioPlayer created = new PlayerFactory(service).createPlayer();
        try {
            created.setDataSource(dataSource);
            created.prepare();
        } catch (Exception e) {
            created.release();
            notifyState(2);
            return;
        }
        created.setOnCompletionListener(mp -> onCompleted(created));
        player = created;
        playingPath = dataSource;
        notifyState(3);
        applyMode();
        created.start();
        service.startForegroundPlayback();
        notifyState(4);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void stop() {
        if (releasePlayer()) {
            service.stopForegroundPlayback();
        }
    }

    private boolean releasePlayer() {
        AudioPlayer current = player;
        if (current == null) {
            return false;
        }
        player = null;
        current.stop();
        current.release();
        notifyState(0);
        return true;
    }

    private void onCompleted(AudioPlayer completed) {
        if (player != completed) {
            return;
        }
        player = null;
        completed.release();
        notifyState(1);
        service.stopForegroundPlayback();
    }

    public void seekTo(int seconds) {
        AudioPlayer current = player;
        if (current != null) {
            current.seekTo(seconds * 1000);
        }
    }

    /**
     * The loudness boost level, 0..40 (0 is none).
     */
    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    private void applyMode() {
        AudioPlayer current = player;
        if (current != null) {
            boolean boost = !defaultVolumeHandling
                    && (stateListener == null || stateListener.canAdjustVolume());
            current.setEffectStrength(boost ? mode : 0);
        }
    }

    public void setListener(PlaybackEventListener listener) {
        this.listener = listener;
    }

    /**
     * True: the player keeps the system volume handling and applies no boost. False: the screen
     * manages volume and boost.
     */
    public void setDefaultVolumeHandling(boolean defaultVolumeHandling) {
        this.defaultVolumeHandling = defaultVolumeHandling;
    }

    public boolean isPlaying() {
        AudioPlayer current = player;
        return current != null && current.isPlaying();
    }

    private void notifyState(final int status) {
        handler.post(() -> {
            PlaybackEventListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onPlayerStateChanged(status);
            }
        });
    }
}
