package com.solsalia.audioservice.api;

/**
 * The position is in seconds, the duration in milliseconds (the unit stored for recordings).
 */
public class PlaybackProgress {

    private final int position;
    private final long duration;

    public PlaybackProgress(int position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
