/*
 * Lets the volume keys change the loudness dialog's level instead of the system volume. The new
 * level reaches the player by setting the seek bar, whose LoudnessSeekBarListener records and
 * reports it.
 */
package com.solsalia.callrecordercore.player;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * While the loudness dialog shows, the volume keys step its level (on key down) instead of the
 * system volume. The seek bar then takes the new level, and its listener reports it.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final LoudnessPlayerDialog dialog;

    DialogKeyListener(LoudnessPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Returning false leaves other keys, such as back, to their default handling.
            return false;
        }
        // Only key down steps the level. Key up still returns true, so the system volume never
        // changes on release either.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                dialog.stepUp();
            } else {
                dialog.stepDown();
            }
            // Takes the level that stepUp or stepDown left in loudness. The seek bar's listener
            // then writes the same value back and reports it.
            dialog.seekBar.setProgress(dialog.loudness);
        }
        return true;
    }
}
