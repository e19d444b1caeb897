/*
 * Adds nothing to CompletionUiUpdater, whose run already hides the options button.
 */
package com.solsalia.callrecordercore.player;

/**
 * Runs on the UI thread when the player stops (state 0): the same reset as a completion, and the
 * options button hides, since the cut point is gone.
 */
class StoppedUiUpdater extends CompletionUiUpdater {

    StoppedUiUpdater(AdvancedPlayerActivity activity) {
        super(activity);
    }
}
