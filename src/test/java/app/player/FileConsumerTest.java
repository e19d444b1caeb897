/*
 * Checks that `FileConsumer` writes the PCM frames it consumes as a 16-bit WAV file, and that a
 * sample processor set partway through changes only the frames consumed after it. `checkHeader`
 * verifies every field of the standard 44-byte header against the expected rate, channel count and
 * bit depth, then leaves the buffer at the audio data for byte-exact comparison.
 */
package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;
import app.effect.Equalizer2;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileConsumerTest {

    /** Reads a WAV header and returns the buffer positioned at the data. */
    private static ByteBuffer checkHeader(File file, int rate, int channels, int bits) throws Exception {
        // WAV header fields are little-endian, so the buffer's byte order must match before any
        // `getInt` or `getShort`.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes (the "RIFF" id and the size
        // field).
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
        // Requires a 16-byte fmt chunk and format tag 1 (integer PCM).
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(channels, b.getShort(22));
        assertEquals(rate, b.getInt(24));
        // Byte rate is rate × channels × bits / 8, which is 64000 for 16000 Hz, stereo, 16-bit.
        assertEquals(rate * channels * bits / 8, b.getInt(28));
        assertEquals(channels * bits / 8, b.getShort(32));
        assertEquals(bits, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4, "US-ASCII"));
        // The data length must equal everything after a 44-byte header, so any extra chunk in the
        // header fails this check.
        assertEquals(b.capacity() - 44, b.getInt(40));
        b.position(44);
        return b;
    }

    @Test
    public void writesWavOfConsumedFrames() throws Exception {
        File file = File.createTempFile("out", ".wav");
        FileConsumer consumer = new FileConsumer(MediaFormat.createAudioFormat("audio/raw", 16000, 2), file.getPath());
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, 0, 0);
        // This frame is consumed before any processor is set, so it must come out as 1, 2
        // unchanged.
        consumer.consume(ByteBuffer.wrap(new byte[] { 1, 0, 2, 0 }), info);
        // Strength 40 is +20 dB: ten times the amplitude, saturating at the 16-bit limits.
        consumer.setSampleProcessor(new Equalizer2(40, 16));
        info.set(0, 8, 0, 0);
        // The little-endian samples are 3, 4, 5000 and -5000. Multiplied by ten they become 30,
        // 40, 50000 and -50000; the last two clamp to 32767 (ff 7f) and -32768 (00 80).
        consumer.consume(ByteBuffer.wrap(new byte[] { 3, 0, 4, 0, (byte) 0x88, 0x13, 0x78, (byte) 0xec }), info);
        // The header is read only after `close` and `release`, so its size fields must cover all
        // 12 data bytes.
        consumer.close();
        consumer.release();

        ByteBuffer b = checkHeader(file, 16000, 2, 16);
        byte[] data = new byte[b.remaining()];
        b.get(data);
        assertArrayEquals(new byte[] { 1, 0, 2, 0, 30, 0, 40, 0, (byte) 0xff, 0x7f, 0, (byte) 0x80 }, data);
    }
}
