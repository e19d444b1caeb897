package app.player;

import android.media.MediaCodec;

import app.effect.SampleProcessor;

import java.nio.ByteBuffer;

/**
 * Receives the decoder's PCM output: CustomAudioPlayer's AudioTrack or a WAV file (FileConsumer).
 */
public interface FrameConsumer {

    void setCodec(MediaCodec codec);

    int getAudioSessionId();

    void pause();

    void resume();

    void close();

    void release();

    void setSampleProcessor(SampleProcessor processor);

    void consume(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
