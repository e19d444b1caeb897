package com.solsalia.audioservice.api;

/**
 * The screen attached to the player service. The player applies a loudness boost only while
 * canAdjustVolume answers true.
 */
public interface PlayerStateListener extends PlaybackEventListener {

    boolean canAdjustVolume();
}
