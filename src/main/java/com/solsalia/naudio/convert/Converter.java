/*
 * Base of the conversions. prepare() opens the source, start() runs run() on a new thread, and
 * run() calls the subclass's convert(), then reports through a main-looper handler. Subclasses
 * read with readSample and check inRange, isStopped and progressAt. Calls go setters, then
 * prepare(), then start(); without prepare(), format and extractor stay null.
 */
package com.solsalia.naudio.convert;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Converts one source file into a target file on a worker thread. The listener is called on the
 * main looper: complete, or cancelled after stop() or a failure (the partial target is deleted).
 */
public abstract class Converter implements Runnable {

    private static final String TAG = "Converter";

    protected final String srcPath;
    protected final String targetPath;
    /** Range in microseconds; -1 is an open end. */
    protected long startUs = -1;
    protected long endUs = -1;
    protected MediaExtractor extractor;
    protected MediaFormat format;
    /**
     * Kept so prepare() never throws; run() rethrows it instead.
     */
    private IOException prepareError;
    /**
     * Volatile, because stop() is called from a thread other than the one polling isStopped().
     */
    private volatile boolean stopped;
    /**
     * -1 matches no percentage, so the first report is always posted.
     */
    private int lastProgress = -1;
    private OnConvertCompleteListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected Converter(String srcPath, String targetPath) {
        this.srcPath = srcPath;
        this.targetPath = targetPath;
    }

    public void setRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void setOnConvertCompleteListener(OnConvertCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the source and selects its first audio track. A failure is reported as cancelled once
     * started.
     */
    public void prepare() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(srcPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    return;
                }
            }
            // A source with no audio track fails in the same way as an unreadable one.
            throw new IOException("No audio track in " + srcPath);
        } catch (IOException e) {
            prepareError = e;
        }
    }

    public void start() {
        new Thread(this, TAG).start();
    }

    public void stop() {
        stopped = true;
    }

    protected boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        // Stays false on any exception, including one kept from prepare(), and when stop() came
        // during convert().
        boolean done = false;
        try {
            if (prepareError != null) {
                throw prepareError;
            }
            convert();
            done = !stopped;
        } catch (Exception e) {
            Log.e(TAG, "Convert failed: " + srcPath, e);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        if (done) {
            // Both posts go through one handler, so the listener sees 100 before completion.
            progress(100);
            post(() -> listener.onConvertComplete(srcPath, targetPath));
        } else {
            new File(targetPath).delete();
            post(() -> listener.onConvertCancelled());
        }
    }

    /** Writes the target; returns early when stopped. */
    protected abstract void convert() throws Exception;

    /** Reports the position in the source, against the range or the track duration. */
    protected void progressAt(long timeUs) {
        // Example: with no range and a 10,000,000 us track, a sample at 2,500,000 us reports 25.
        long from = Math.max(startUs, 0);
        long to = endUs >= 0 ? endUs
                : format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : -1;
        // With no end and no duration, or with an empty range, nothing is reported.
        if (to > from) {
            // Clamped, so samples before the start or past the end give 0 or 100.
            progress((int) Math.max(0, Math.min(100, (timeUs - from) * 100 / (to - from))));
        }
    }

    private void progress(int percent) {
        // Only changes are posted, so many samples within one percent post once.
        if (percent != lastProgress) {
            lastProgress = percent;
            post(() -> listener.onConvertProgress(percent));
        }
    }

    private void post(Runnable r) {
        if (listener != null) {
            handler.post(r);
        }
    }

    /** True when a sample starting at timeUs lies in [startUs, endUs). */
    protected boolean inRange(long timeUs) {
        // Example: the range 1,000,000 to 3,000,000 takes a sample at 1,000,000 but not one at
        // 3,000,000; a startUs of -1 lets every time pass the start test.
        return timeUs >= startUs && (endUs < 0 || timeUs < endUs);
    }

    /** Reads the current sample into buffer from position 0; returns its size, or -1 at the end. */
    protected int readSample(ByteBuffer buffer) {
        buffer.clear();
        int size = extractor.readSampleData(buffer, 0);
        if (size >= 0) {
            // Position and limit are set by hand, leaving exactly the sample's bytes ready to
            // read.
            buffer.position(0);
            buffer.limit(size);
        }
        return size;
    }

    protected int maxInputSize() {
        return format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024;
    }
}
