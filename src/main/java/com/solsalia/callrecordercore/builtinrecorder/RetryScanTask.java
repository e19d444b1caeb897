/*
 * Runs one scan of a retry chain on BuiltInRecorder's scheduler, reading the call fields set by
 * setCallInfo. With no new files, it schedules the next scan with one fewer retry and the same
 * delay. After a find, it handles and broadcasts the recordings, then either stops (keepRetrying
 * true) or starts one follow-up chain at 500 ms that stops at its next find.
 */
package com.solsalia.callrecordercore.builtinrecorder;

import android.content.Intent;

import com.solsalia.callrecordercore.RecordingUtils;

import java.util.ArrayList;

/**
 * Scans for new recordings of the current call and schedules the next scan while retries remain.
 */
class RetryScanTask implements Runnable {
    final BuiltInRecorder recorder;
    final int retries;
    final boolean keepRetrying;
    final int delayMs;

    RetryScanTask(BuiltInRecorder recorder, int retries, boolean keepRetrying, int delayMs) {
        this.recorder = recorder;
        this.retries = retries;
        this.keepRetrying = keepRetrying;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        // Cleared first, so scheduledTask only ever refers to a scan that is still waiting.
        recorder.scheduledTask = null;
        if (retries > 0) {
            ArrayList<BuiltInRecorder.RecordingEntry> recordings;
            recordings = recorder.collectNewRecordings(recorder.context, recorder.callType, recorder.callStartMillis, recorder.callEndMillis, true);

            if (null != recordings) {
                recorder.handleRecordings(recordings, true);
                // The call's recordings are stored, so the recordings list reloads.
                RecordingUtils.sendLocalBroadcast(recorder.context, new Intent("com.solsalia.broadcast.refresh_recording_list"));
                if (keepRetrying)
                    return;
                recorder.scheduleRetry(retries - 1, 500, true);
                return;
            }
            recorder.scheduleRetry(retries - 1, delayMs, keepRetrying);
        }
    }
}
