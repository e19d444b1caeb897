package com.solsalia.audioservice.api;

/**
 * Events of MediaService's player. State codes: 0 stopped, 1 completed, 2 failed, 3 a file was
 * loaded, 4 playback started.
 */
public interface PlaybackEventListener {

    void onPlayerStateChanged(int status);

    void onPlaybackProgress(PlaybackProgress progress);
}
