/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec on its own thread,
 * passing each decoded buffer to a FrameConsumer. The consumer plays it through an AudioTrack or,
 * when fileToWrite is set, writes it to a WAV file. The required order is setDataSource(), which
 * also reads the duration, then prepare(), which builds the extractor and codec, then start(),
 * which launches run(). The caller's thread and the decode thread share the playing and paused
 * flags, presentationTimeUs, the extractor and the consumer.
 */
package app.player;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import app.effect.Equalizer2;
import app.effect.SampleProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class CustomAudioPlayer implements AudioPlayer, Runnable {

    private FrameConsumer consumer;
    private MediaCodec codec;
    private MediaExtractor extractor;
    private MediaFormat format;
    private String dataSource;
    private String fileToWrite;
    private volatile boolean playing;
    private volatile boolean paused;
    /**
     * Milliseconds read in setDataSource(), and -1 until then.
     */
    private int duration = -1;
    /**
     * Microsecond time of the last sample queued to the decoder or reached by a seek. It follows
     * decoder input, not what the track has played.
     */
    private long presentationTimeUs;
    private int streamType = AudioManager.STREAM_MUSIC;
    private Thread thread;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Each dequeue waits at most 120,000 µs (120 ms), so the loop still notices pause and stop
     * requests.
     */
    private final long timeoutUs = 120 * 1000;
    /**
     * -1 means no pending seek; run() applies any other value before decoding starts.
     */
    private long seekPositionUs = -1;
    /**
     * -1 means no end bound. Otherwise run() completes once a queued sample reaches this time.
     */
    private long endPositionUs = -1;
    private Equalizer2 equalizer;
    /**
     * Filled only below Lollipop, where buffers are looked up by index in these arrays. Newer
     * releases ask the codec for each index.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    /*
     * Loads the duration with a MediaPlayer.
     */
    private void loadDuration() throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(this.dataSource);
            player.prepare();
            this.duration = player.getDuration();
        } finally {
            player.release();
        }
    }

    private void initBuffers() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.inputBuffers = codec.getInputBuffers();
            this.outputBuffers = codec.getOutputBuffers();
        }
    }

    @Override
    public boolean prepare() throws IOException {

        // Creates a new extractor on every call. The track used is the first whose MIME type
        // starts with "audio"; if there is none, false is returned and the codec stays unset.
        this.extractor = new MediaExtractor();
        this.extractor.setDataSource(this.dataSource);

        for (int i = 0; i < extractor.getTrackCount(); i++) {

            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime.startsWith("audio")) {
                extractor.selectTrack(i);
                this.format = format;
                this.codec = MediaCodec.createDecoderByType(mime);
                this.codec.configure(format, null, null, 0);
                this.codec.start();
                initBuffers();
                return true;
            }
        }

        return false;
    }

    /**
     * Handles at most one decoded buffer per call and releases it without rendering. A format
     * change is only logged; consumers keep the rate read from the extractor's format. Returns
     * true once the decoder hands out its end-of-stream buffer.
     */
    public boolean drainOutput() {

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        // Other negative results, such as no buffer being ready within the timeout, fall through
        // to return false.
        int index = this.codec.dequeueOutputBuffer(info, timeoutUs);

        if (index >= 0) {

            ByteBuffer buffer = getOutputBuffer(this.codec, index);
            // The consumer must finish with the buffer before it goes back to the codec, which may
            // then reuse it.
            this.consumer.consume(buffer, info);
            codec.releaseOutputBuffer(index, false);
            return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i("CustomPlayer", "Media format is " + codec.getOutputFormat().toString());
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            initBuffers();
        }
        return false;
    }

    public int getAudioSessionId() {

        return this.consumer.getAudioSessionId();
    }

    public int getCurrentPosition() {

        // Truncating division, so 1,530,999 µs reports 1530 ms.
        return (int) (this.presentationTimeUs / 1000);
    }

    public int getDuration() {

        return this.duration;
    }

    public boolean isPlaying() {

        return this.playing && !this.paused;
    }

    public void pause() {

        // The consumer is created inside run() on the decode thread, so pause() before that point,
        // even right after start(), throws.
        if (this.consumer == null) {
            throw new IllegalStateException("Uninitialized");
        }

        this.paused = true;
        this.consumer.pause();
    }

    public void reset() {
    }

    @Override
    public void run() {

        boolean playbackComplete = false;
        boolean inputDone = false;

        if (this.seekPositionUs > -1) {
            seekToUs(this.seekPositionUs);
        }

        // A consumer left by an earlier run frees its track; the codec stays with this player.
        if (this.consumer != null) {
            this.consumer.setCodec(null);
            this.consumer.release();
        }

        if (this.fileToWrite != null) {
            this.consumer = new FileConsumer(this.format, this.fileToWrite);
        } else {
            this.consumer = new AudioTrackConsumer(this.format);
        }

        this.consumer.setSampleProcessor(equalizer);
        this.consumer.setCodec(this.codec);
        this.playing = true;
        this.paused = false;

        while (playing) {

            // While paused, the loop polls every 100 ms instead of feeding the codec, and an
            // interrupt only ends the current sleep.
            if (this.paused) {
                try {
                    Thread.sleep(100);
                } catch (Throwable t) {

                }
            } else {

                // Once end of stream has been queued, no more input is dequeued and each pass only
                // drains output.
                int index = inputDone ? -1 : codec.dequeueInputBuffer(timeoutUs);

                if (index >= 0) {

                    ByteBuffer buffer = getInputBuffer(this.codec, index);
                    int size = this.extractor.readSampleData(buffer, 0);

                    // A negative size means the extractor has no more samples: the decoder gets
                    // the end of stream, and playback completes once it has handed out the rest.
                    if (size > -1) {

                        this.extractor.getSampleTrackIndex();
                        // Read before advance(), so the time matches the sample being queued.
                        this.presentationTimeUs = this.extractor.getSampleTime();

                        codec.queueInputBuffer(index, 0, size, this.presentationTimeUs, 0);
                        extractor.advance();
                    } else {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    }
                }

                // Runs on every pass, so a decoder holding all input buffers frees them.
                if (drainOutput()) {
                    playing = false;
                    playbackComplete = true;
                }

                // Checked on every pass, so an end bound stops playback without waiting for the
                // decoder to drain.
                if (this.endPositionUs > -1L && this.presentationTimeUs >= this.endPositionUs) {
                    playing = false;
                    playbackComplete = true;
                }
            }
        }

        // For AudioTrackConsumer this does nothing; its track is freed by release() or the next
        // run.
        this.consumer.close();

        if (playbackComplete) {
            // Rewound, so a later start() plays from the beginning.
            this.codec.flush();
            seekToUs(0);
        }

        final MediaPlayer.OnCompletionListener listener = this.completionListener;

        if (playbackComplete && listener != null) {
            // The listener gets null in place of a MediaPlayer and runs on the decode thread, not
            // on the caller's.
            listener.onCompletion(null);
        }
    }

    public void seekTo(int millis) {

        // Multiplying by 1000L keeps the product a long. 3,000,000 ms would be 3,000,000,000 µs,
        // which overflows an int.
        this.seekToUs(millis * 1000L);
    }

    public void start() {

        // A new thread is started when none is alive, which also replays after completion, as
        // run() rewinds when it completes.
        // Otherwise only a paused player resumes; calls while playing do nothing.
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this);
            this.thread.start();
        } else if (this.paused) {
            this.paused = false;
            this.consumer.resume();
        }
    }

    public void stop() {

        // A stop is not a completion, so there is no rewind and no listener call. A later start()
        // runs a new thread from wherever the extractor stopped, with a new consumer.
        this.playing = false;
        Thread expiredThread = this.thread;
        Thread currentThread = Thread.currentThread();

        if (expiredThread != null) {
            // Joining from the decode thread itself would never return, for example if stop() were
            // called from the completion listener.
            if (expiredThread.equals(currentThread)) {
                throw new IllegalThreadStateException("Cannot be called from the same thread");
            }

            if (this.thread.isAlive()) {
                try {
                    // An interrupt ends the wait early and is swallowed, so the decode thread may
                    // still be running when this returns.
                    expiredThread.join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private ByteBuffer getOutputBuffer(MediaCodec codec, int index) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return this.outputBuffers[index];
        } else {
            return codec.getOutputBuffer(index);
        }
    }

    public void setEffectStrength(int strength) {

        // Zero or a negative value removes the effect. The first positive value builds an
        // Equalizer2, and later ones only change its strength.
        if (strength < 1) {
            this.equalizer = null;
        } else if (this.equalizer == null) {
            this.equalizer = new Equalizer2(strength, 16);
        } else {
            this.equalizer.setStrength(strength);
        }

        if (this.consumer != null) {
            // Each consume() reads the processor once, so a change takes effect from the next
            // decoded buffer.
            this.consumer.setSampleProcessor(equalizer);
        }
    }

    public void setDataSource(String path) throws IOException {

        this.dataSource = path;
        // The duration is read before prepare(), so getDuration() is valid as soon as this
        // returns. If reading it throws, the path is still stored.
        this.loadDuration();
    }

    public void seekToUs(long time) {

        if (this.extractor == null) {
            throw new IllegalStateException("Media Extractor is null");
        }

        // The extractor lands on a sync sample near the target, and that sample's real time
        // becomes the reported position. So a seek to 5,000 ms can report a slightly different
        // value.
        this.extractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        this.presentationTimeUs = this.extractor.getSampleTime();
    }

    private ByteBuffer getInputBuffer(MediaCodec codec, int index) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return this.inputBuffers[index];
        } else {
            return codec.getInputBuffer(index);
        }
    }

    /**
     * Releasing an AudioTrackConsumer also stops and releases the codec and track. A FileConsumer
     * only closes its writer, and a codec that no consumer holds is released here.
     */
    public void release() {

        // Releases the extractor, then the consumer, then the codec, and clears the fields, so
        // prepare() is needed again before another start().
        if (this.extractor != null) {
            this.extractor.release();
        }

        if (this.consumer != null) {
            this.consumer.release();
        }

        if (this.codec != null) {
            this.codec.release();
        }

        this.extractor = null;
        this.consumer = null;
        this.codec = null;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {

        synchronized (this) {
            this.completionListener = listener;
        }
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    /**
     * Plays decoded 16-bit PCM through a streaming AudioTrack that is created and started in the
     * constructor. pause() and resume() act on the track, and release() stops and frees both the
     * codec it was given and the track.
     */
    private class AudioTrackConsumer implements FrameConsumer {

        private AudioTrack track;
        private MediaCodec codec;
        private int sampleRate;
        private int channelCount;
        private SampleProcessor sampleProcessor;

        public AudioTrackConsumer(MediaFormat format) {

            this.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            this.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            this.createTrack();
        }

        private void createTrack() {

            // The track is 16-bit, stereo for two channels and mono otherwise, with the minimum
            // buffer size for that layout.
            int channelMask = this.channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            this.track = new AudioTrack(streamType, this.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(this.sampleRate,
                     channelMask, AudioFormat.ENCODING_PCM_16BIT),
                     AudioTrack.MODE_STREAM);

            this.track.play();
        }

        @Override
        public void setCodec(MediaCodec codec) {
            this.codec = codec;
        }

        @Override
        public int getAudioSessionId() {
            return this.track != null ? this.track.getAudioSessionId() : 0;
        }

        @Override
        public void pause() {

            if (this.track != null) {
                this.track.pause();
            }
        }

        @Override
        public void resume() {

            if (this.track != null) {
                this.track.play();
            }
        }

        @Override
        public void close() {
            // Do nothing
        }

        @Override
        public void release() {

            if (this.codec != null) {
                this.codec.stop();
                this.codec.release();
                this.codec = null;
            }

            if (this.track != null) {
                this.track.stop();
                this.track.release();
                this.track = null;
            }
        }

        @Override
        public void setSampleProcessor(SampleProcessor processor) {

            this.sampleProcessor = processor;
        }

        @Override
        public void consume(ByteBuffer buffer, MediaCodec.BufferInfo info) {

            SampleProcessor sampleProcessor = this.sampleProcessor;

            // The ByteBuffer overload of AudioTrack.write exists only from Lollipop on, hence the
            // split.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The short view and the processor work in place on the codec's buffer before
                // info.size / 2 samples are copied out; for example 4096 bytes give 2048 samples.
                ShortBuffer shorts = buffer.asShortBuffer();

                if (sampleProcessor != null) {
                    sampleProcessor.process(shorts);
                }

                short[] samples = new short[info.size / 2];
                shorts.get(samples);

                track.write(samples, 0, samples.length);
            } else {

                if (sampleProcessor != null) {
                    // The processor edits a copy of the bytes, so the codec's buffer is left
                    // unchanged.
                    byte[] samples = new byte[info.size];
                    buffer.get(samples);
                    sampleProcessor.process(samples);
                    track.write(samples, 0, samples.length);
                } else {
                    // In stream mode, writes wait until the track has taken all the data, which
                    // paces the decode loop to playback speed.
                    track.write(buffer, info.size, AudioTrack.WRITE_BLOCKING);
                }

            }
        }

    }
}
