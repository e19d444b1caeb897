/*
 * Forwards both player events to the activity unchanged, with no filtering or thread change. The
 * activity's handlers therefore run on whatever thread the service uses for its callbacks.
 */
package com.solsalia.callrecordercore.player;

import com.solsalia.audioservice.api.PlaybackEventListener;
import com.solsalia.audioservice.api.PlaybackProgress;

/**
 * Passes the service player's events on to the activity.
 */
class PlaybackEventRelay implements PlaybackEventListener {

    final AdvancedPlayerActivity activity;

    PlaybackEventRelay(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(int status) {
        activity.onPlayerStateChanged(status);
    }

    @Override
    public void onPlaybackProgress(PlaybackProgress progress) {
        activity.onPlaybackProgress(progress);
    }
}
