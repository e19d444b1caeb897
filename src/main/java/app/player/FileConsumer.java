/*
 * Writes decoded PCM to a WAV file through WavFileWriter, taking rate and channel count from the
 * given format. The sample width comes from the format's PCM encoding, or 16 bits when that key is
 * missing or unknown. The file is opened in the constructor, each consume() appends one decoded
 * buffer after the optional sample processor, and close() or release() ends the file. pause() and
 * resume() do nothing and the session id is 0, since nothing is played.
 */
package app.player;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import app.effect.SampleProcessor;
import app.writer.AudioFileWriter;
import app.writer.WavFileWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FileConsumer implements FrameConsumer {

	private String outputPath;
	private AudioFileWriter writer;
	private SampleProcessor sampleProcessor;
	private MediaCodec codec;
	private int sampleRate;
	private int channelCount;
	private int pcmEncoding;
	private short bitsPerSample;

	public FileConsumer(MediaFormat format, String outputPath) {

		this.outputPath = outputPath;
		this.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		this.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

		// Float PCM is recorded as 32 bits. For example ENCODING_PCM_8BIT gives 8, and an unlisted
		// encoding falls back to 16.
		if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {

			this.pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);

			switch (this.pcmEncoding) {
                case AudioFormat.ENCODING_PCM_8BIT:
                    this.bitsPerSample = 8;
                    break;
                case AudioFormat.ENCODING_PCM_16BIT:
                    this.bitsPerSample = 16;
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    this.bitsPerSample = 32;
                    break;
                default:
                    this.bitsPerSample = 16;
			}
		} else {
			this.pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
			this.bitsPerSample = 16;
		}

		this.openWriter();
	}

	private void openWriter() {

		int audioFormat = 4;
		this.writer = new WavFileWriter(this.sampleRate, this.bitsPerSample, audioFormat, (short) this.channelCount);

		// A failed open is only logged, and the constructor still returns.
		try {
			this.writer.open(this.outputPath, false);
		} catch (IOException e) {
			Log.e("FileDecoderConsumer", "Failed to open wav", e);
		}
	}

	@Override
	public void setCodec(MediaCodec codec) {
		this.codec = codec;
	}

	@Override
	public void close() {

		try {
			this.writer.close();
		} catch (IOException e) {
			// Ignore
		}
	}

	@Override
	public void release() {

		// The writer is cleared after a successful close, so a second release() does nothing. If
		// close() throws, the reference stays and a later release() tries again.
		if (this.writer != null) {
			try {
				this.writer.close();
				this.writer = null;
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	@Override
	public void setSampleProcessor(SampleProcessor sampleProcessor) {

		this.sampleProcessor = sampleProcessor;
	}

	@Override
	public void consume(ByteBuffer buffer, MediaCodec.BufferInfo info) {

        SampleProcessor sampleProcessor = this.sampleProcessor;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            ShortBuffer shorts = buffer.asShortBuffer();

            if (sampleProcessor != null) {
                sampleProcessor.process(shorts);
            }

            short[] samples = new short[info.size / 2];
            shorts.get(samples);

            try {
                this.writer.write(buffer.array(), 0, info.size);
            } catch (IOException e) {
                Log.e("FileDecoderConsumer", "Failed to write sample", e);
            }
		} else {

            // Copies info.size bytes from the buffer's current position, so the processor edits
            // the copy, not the codec's buffer.
            byte[] samples = new byte[info.size];
            buffer.get(samples);

            if (sampleProcessor != null) {
                sampleProcessor.process(samples);
            }

            try {
                this.writer.write(samples, 0, samples.length);
            } catch (IOException e) {
                Log.e("FileDecoderConsumer", "Failed to write sample", e);
            }
		}
	}

    @Override
    public void pause() {

	}

    @Override
    public void resume() {

	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
