/*
 * Applies the stored loudness level as the player's effect strength before playback. It does this
 * through the preparePlayer hook, reading the mode that LoudnessDialogListener stores.
 */
package com.solsalia.callrecordercore.player;

import com.solsalia.callrecordercore.RecordingUtils;

/**
 * The simple player for the "player-custom" implementation: PlayerFactory then gives the
 * MediaCodec player (CustomAudioPlayer), which takes the loudness boost level as its effect
 * strength (0 is none).
 */
public class SimplePlayerActivityLowLevel extends SimplePlayerActivity {

    @Override
    protected void preparePlayer() {
        mediaPlayer.setEffectStrength(RecordingUtils.getMode());
    }
}
