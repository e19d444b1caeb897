/*
 * Forwards each loudness level to the running player.
 */
package com.solsalia.callrecordercore.player;

import com.solsalia.callrecordercore.RecordingUtils;

import widgets.dialog.loudness.callback.LevelChangeListener;

/**
 * Applies each level of the loudness dialog to the service player's boost at once.
 */
class LoudnessDialogListener implements LevelChangeListener {

    final AdvancedPlayerActivity activity;

    LoudnessDialogListener(AdvancedPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLevelChanged(int level) {
        // The level is stored in RecordingUtils first, where SimplePlayerActivityLowLevel reads it
        // with getMode. It is then applied to the live player.
        RecordingUtils.setMode(level);
        activity.serviceConnection.getPlayer().setMode(level);
    }
}
