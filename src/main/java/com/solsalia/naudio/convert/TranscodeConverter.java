/*
 * One polled loop moves data from extractor to decoder, from decoder output into encoder input,
 * and from encoder output into the muxer, so no stage blocks the others. A decoded buffer can be
 * larger than an encoder input buffer, so it is held and fed in pieces across iterations. The loop
 * ends at the encoder's end-of-stream buffer or on stop(), and the finally block releases
 * everything.
 */
package com.solsalia.naudio.convert;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Decodes the whole source with MediaCodec, encodes the PCM as AAC-LC and writes it to an MPEG-4
 * (m4a) file with MediaMuxer. The encoder input is timed by the PCM it received.
 */
class TranscodeConverter extends Converter {

    private static final long TIMEOUT_US = 10000;
    private static final int BIT_RATE = 32000;

    TranscodeConverter(String srcPath, String targetPath) {
        super(srcPath, targetPath);
    }

    @Override
    protected void convert() throws Exception {
        // Initial values from the source format; the decoder's output format may replace them.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);
        MediaFormat aacFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(aacFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        MediaMuxer muxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        decoder.start();
        encoder.start();
        MediaCodec.BufferInfo decoded = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean encoderDone = false;
        boolean muxing = false;
        int track = -1;
        // A decoded buffer held until all of it went into encoder input buffers.
        int pcmIndex = -1;
        ByteBuffer pcm = null;
        long pcmBytes = 0;
        try {
            while (!encoderDone && !isStopped()) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = readSample(decoder.getInputBuffer(index));
                        if (size < 0) {
                            // An empty buffer with the end flag tells the decoder that no more
                            // samples will come.
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (pcmIndex < 0) {
                    // Zero timeout: if no PCM is ready, the loop goes on feeding and draining.
                    int index = decoder.dequeueOutputBuffer(decoded, 0);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat pcmFormat = decoder.getOutputFormat();
                        // The PCM layout may differ from the source format, and the timestamps
                        // below use these values.
                        sampleRate = pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channels = pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    } else if (index >= 0) {
                        pcmIndex = index;
                        pcm = decoder.getOutputBuffer(index);
                        pcm.position(decoded.offset);
                        pcm.limit(decoded.offset + decoded.size);
                    }
                }
                if (pcmIndex >= 0) {
                    int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer in = encoder.getInputBuffer(index);
                        in.clear();
                        // Example: 4096 PCM bytes and an input buffer with 2048 free go in as two
                        // pieces on two iterations.
                        int n = Math.min(pcm.remaining(), in.remaining());
                        // A duplicate is limited to n bytes so put() cannot overflow the input
                        // buffer; pcm's own position is then moved by hand.
                        ByteBuffer chunk = pcm.duplicate();
                        chunk.limit(pcm.position() + n);
                        in.put(chunk);
                        pcm.position(pcm.position() + n);
                        // Timed from the bytes sent before this piece, counting 2 bytes per
                        // sample: 16,000 bytes of mono at 8000 Hz give 1,000,000 us.
                        long timeUs = pcmBytes / (2L * channels) * 1000000L / sampleRate;
                        pcmBytes += n;
                        boolean last = !pcm.hasRemaining();
                        // The end flag goes only on the last piece of the decoder's end buffer; an
                        // empty end buffer gives n of 0 and still carries the flag.
                        boolean eos = last && (decoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoder.queueInputBuffer(index, 0, n, timeUs, eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        if (last) {
                            decoder.releaseOutputBuffer(pcmIndex, false);
                            pcmIndex = -1;
                            // Progress is reported once per decoded buffer, at the start time of
                            // its last piece.
                            progressAt(timeUs);
                        }
                    }
                }
                // Waits only when there is nothing to feed.
                int index = encoder.dequeueOutputBuffer(encoded, inputDone && pcmIndex < 0 ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer can start only once the encoder's real output format, with its
                    // codec data, is known; it becomes the single track.
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (index >= 0) {
                    // Codec config buffers are skipped because the track format already carries
                    // them, as are empty buffers and any output before the muxer started.
                    if ((encoded.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encoded.size > 0 && muxing) {
                        ByteBuffer out = encoder.getOutputBuffer(index);
                        out.position(encoded.offset);
                        out.limit(encoded.offset + encoded.size);
                        muxer.writeSampleData(track, out, encoded);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    // The encoder's end buffer ends the loop, after its pending output was
                    // written.
                    encoderDone = (encoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            decoder.stop();
            decoder.release();
            encoder.stop();
            encoder.release();
            // stop() is called only on a started muxer, since it throws otherwise.
            if (muxing) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
