/*
 * Adds nothing to CompletionUiUpdater, so finish and failure use its reset unchanged.
 */
package com.solsalia.callrecordercore.player;

/**
 * Runs on the UI thread when playback finished or failed (states 1 and 2): the same reset as a
 * stop.
 */
class FinishedUiUpdater extends CompletionUiUpdater {

    FinishedUiUpdater(AdvancedPlayerActivity activity) {
        super(activity);
    }
}
