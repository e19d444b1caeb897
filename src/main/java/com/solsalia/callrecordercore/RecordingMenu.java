/*
 * Holds two values shared across the app in static fields. The setters are synchronized on the
 * class, so writes from different threads happen one at a time.
 */
package com.solsalia.callrecordercore;

/**
 * What the recordings list shows: the recording last opened, so the list can return to it, and
 * whether the list must be read again (after a delete or a save).
 */
public class RecordingMenu {
    private static Recording currentRecording;
    private static boolean refreshNeeded;

    public static synchronized void setCurrentRecording(Recording recording) {
        currentRecording = recording;
    }

    public static synchronized void setRefreshNeeded(boolean needed) {
        refreshNeeded = needed;
    }
}
