/*
 * Runs the activity's one-second progress polling loop on a background thread.
 */
package com.solsalia.callrecordercore.player;

class PlaybackLoopTask implements Runnable {
    final SimplePlayerActivity activity;

    PlaybackLoopTask(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runProgressLoop();
    }
}
