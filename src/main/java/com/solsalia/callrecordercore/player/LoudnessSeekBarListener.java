/*
 * Ties the loudness dialog's seek bar to its loudness field and to the level listener.
 */
package com.solsalia.callrecordercore.player;

import android.widget.SeekBar;

import widgets.dialog.loudness.callback.LevelChangeListener;

/**
 * Keeps the dialog's level in step with its seek bar and reports each level to the listener.
 */
class LoudnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final LoudnessPlayerDialog dialog;
    final LevelChangeListener listener;

    LoudnessSeekBarListener(LoudnessPlayerDialog dialog, LevelChangeListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // loudness is written before reporting, so the dialog and the listener always agree on the
        // level.
        dialog.loudness = progress;
        // fromUser is ignored, so levels set in code, such as by the volume keys, are reported as
        // well. Every position during a drag is reported, not just the final one.
        listener.onLevelChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
