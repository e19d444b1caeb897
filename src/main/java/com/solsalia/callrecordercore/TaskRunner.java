/*
 * Queues tasks on one background thread, so they run one at a time, in the order execute was
 * called, and never on the UI thread.
 */
package com.solsalia.callrecordercore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the screen's background tasks one after another, off the UI thread.
 */
class TaskRunner {

    final RecordingDetailsActivity activity;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    TaskRunner(RecordingDetailsActivity activity) {
        this.activity = activity;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
