package app.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WavFileWriterTest {

    /** Reads a WAV header and returns the buffer positioned at the data. */
    public static ByteBuffer checkHeader(File file, int rate, int channels, int bits) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(channels, b.getShort(22));
        assertEquals(rate, b.getInt(24));
        assertEquals(rate * channels * bits / 8, b.getInt(28));
        assertEquals(channels * bits / 8, b.getShort(32));
        assertEquals(bits, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4, "US-ASCII"));
        assertEquals(b.capacity() - 44, b.getInt(40));
        b.position(44);
        return b;
    }

    @Test
    public void headerMatchesData() throws Exception {
        File file = File.createTempFile("wav", ".wav");
        WavFileWriter writer = new WavFileWriter(8000, (short) 16, 4, (short) 1);
        writer.open(file.getPath(), false);
        writer.write(new byte[] { 9, 1, 2, 3 }, 1, 3);
        writer.write(new byte[] { 4, 5, 6 }, 0, 3);
        writer.close();
        writer.close(); // a second close does nothing

        ByteBuffer b = checkHeader(file, 8000, 1, 16);
        byte[] data = new byte[b.remaining()];
        b.get(data);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, data);
    }
}
