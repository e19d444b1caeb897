/*
 * Copies the in-range compressed samples of the source track into a new file without re-encoding.
 * Each sample is read from the extractor into one direct buffer and handed unchanged to one of
 * three writers, chosen once by the extension. Timestamps are rebased so that the first kept
 * sample starts at zero. The writer is opened and started before the read loop and always closed
 * in the finally block, even when reading throws or the conversion is stopped. It relies on the
 * base class for `format`, `extractor`, `endUs`, `inRange`, `readSample` and `progressAt`.
 */
package com.solsalia.naudio.convert;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

import app.muxer.AacMuxer;
import app.muxer.AmrMuxer;

/**
 * Copies the samples in range into a file of the same format: AAC as ADTS (AacMuxer), AMR with its
 * magic (AmrMuxer), m4a through MediaMuxer. Raw AAC and AMR samples are timed by their frame
 * length (1024 samples, 20 ms); m4a samples by the container.
 */
class TrimConverter extends Converter {

    /**
     * Chooses the writer. Exactly "aac" or "amr" selects the raw writers; any other value,
     * including one differing only in case, produces an MPEG-4 file.
     */
    private final String extension;

    TrimConverter(String srcPath, String targetPath, String extension) {
        super(srcPath, targetPath);
        this.extension = extension;
    }

    @Override
    protected void convert() throws Exception {
        // The buffer is sized to the largest sample the source can hold and is reused for every
        // read, so it is never grown.
        ByteBuffer buffer = ByteBuffer.allocateDirect(maxInputSize());
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        AacMuxer aacMuxer = null;
        AmrMuxer amrMuxer = null;
        MediaMuxer muxer = null;
        // Only `MediaMuxer` hands out a real track index; the two raw writers receive 0.
        int track = 0;
        if (extension.equals("aac")) {
            aacMuxer = new AacMuxer(targetPath, maxInputSize(), format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            aacMuxer.start();
        } else if (extension.equals("amr")) {
            amrMuxer = new AmrMuxer(targetPath);
            amrMuxer.start();
        } else {
            muxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // `MediaMuxer` accepts tracks only before `start()`, so `addTrack` has to come first.
            track = muxer.addTrack(format);
            muxer.start();
        }
        try {
            long frame = 0;
            long firstUs = -1;
            int size;
            // The stop flag is checked before each read. A negative size from `readSample` ends
            // the loop at the end of the source.
            while (!isStopped() && (size = readSample(buffer)) >= 0) {
                // Raw AMR frames are 20 ms each, so frame 3 falls at 60000 µs. Raw AAC frames hold
                // 1024 samples, so at 44100 Hz frame 1 falls at 1024 × 1000000 / 44100 = 23219 µs
                // (integer division). The counter advances for every sample read, including those
                // skipped before the range, so the computed times stay on the source's clock.
                long timeUs = muxer != null ? extractor.getSampleTime()
                        : amrMuxer != null ? frame * 20000L
                        : frame * 1024L * 1000000L / format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                frame++;
                // A negative `endUs` means there is no end bound. Otherwise the loop stops at the
                // first sample at or past the end, without writing it.
                if (endUs >= 0 && timeUs >= endUs) {
                    break;
                }
                if (inRange(timeUs)) {
                    // The first sample inside the range sets the origin, so the output always
                    // starts at time 0.
                    if (firstUs < 0) {
                        firstUs = timeUs;
                    }
                    // Only the key-frame bit of the extractor's flags is passed on; every other
                    // flag is dropped.
                    info.set(0, size, timeUs - firstUs, extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    if (aacMuxer != null) {
                        aacMuxer.writeSampleData(track, buffer, info);
                    } else if (amrMuxer != null) {
                        amrMuxer.writeSampleData(track, buffer, info);
                    } else {
                        muxer.writeSampleData(track, buffer, info);
                    }
                }
                // Progress is reported for every sample read, including samples skipped before the
                // range.
                progressAt(timeUs);
                // Moves the extractor to the next sample. Without this, the next `readSample`
                // would read the same sample again.
                extractor.advance();
            }
        } finally {
            if (aacMuxer != null) {
                aacMuxer.close();
            } else if (amrMuxer != null) {
                amrMuxer.close();
            } else {
                muxer.stop();
                muxer.release();
            }
        }
    }
}
