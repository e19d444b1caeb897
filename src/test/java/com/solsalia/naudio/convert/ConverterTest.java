/*
 * Robolectric tests for the converters made by ConverterFactory, with ShadowMediaExtractor
 * supplying the source track and, for full conversion, ShadowMediaCodec supplying a fake decoder
 * and encoder. converter registers the track for a source path, attaches a listener that records
 * completion, cancellation and progress in the test's fields, and prepares the converter. runToEnd
 * starts it and polls until the listener marks it completed or cancelled. JUnit builds a new
 * instance for each test, so those fields start empty every time.
 */
package com.solsalia.naudio.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Long> progress = new ArrayList<>();
    private String completed;
    private boolean cancelled;

    /** Frame i is size bytes of value i + 1. */
    private static byte[] frames(int count, int size) {
        // For frames(8, 10), bytes 0–9 are 1, bytes 10–19 are 2 and so on, so an output byte shows
        // which input frame it came from.
        byte[] data = new byte[count * size];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i / size + 1);
        }
        return data;
    }

    private Converter converter(Converter c, String src, MediaFormat format, byte[] data) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), format, data);
        c.setOnConvertCompleteListener(new OnConvertCompleteListener() {
            @Override public void onConvertComplete(String s, String t) { completed = t; }
            @Override public void onConvertCancelled() { cancelled = true; }
            @Override public void onConvertProgress(long p) { progress.add(p); }
        });
        c.prepare();
        return c;
    }

    private void runToEnd(Converter c) throws InterruptedException {
        c.start();
        // The loop waits at most 1000 × 10 ms, about 10 real seconds, idling the main looper each
        // time so callbacks posted there run.
        for (int i = 0; i < 1000 && completed == null && !cancelled; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trimAacKeepsFramesInRangeWithAdtsHeaders() throws Exception {
        String target = tmp.getRoot() + "/cut.aac";
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10);
        Converter c = converter(new ConverterFactory().getTrimConverter("/src/call.aac", target), "/src/call.aac", format, frames(8, 10));
        // 1024 samples at 8 kHz are 128 ms a frame: frames 2, 3 and 4 are in range.
        c.setRange(256000, 640000);
        runToEnd(c);

        assertEquals(target, completed);
        byte[] out = Files.readAllBytes(new File(target).toPath());
        // Each kept frame is written as a 7-byte ADTS header plus its 10 data bytes, 17 bytes in
        // all.
        assertEquals(3 * 17, out.length);
        for (int f = 0; f < 3; f++) {
            int h = f * 17;
            assertEquals((byte) 0xFF, out[h]);
            // 0xFF and the high nibble of 0xF9 form the sync word; the low nibble means MPEG-2 ID,
            // layer 0 and no CRC, which keeps the header at 7 bytes.
            assertEquals((byte) 0xF9, out[h + 1]);
            // AAC LC, 8000 Hz (index 11), mono.
            assertEquals(0x40 | 11 << 2, out[h + 2] & 0xFF);
            // The 13-bit frame length spans three bytes: the low 2 bits of byte 3, all of byte 4
            // and the top 3 bits of byte 5.
            int length = (out[h + 3] & 3) << 11 | (out[h + 4] & 0xFF) << 3 | (out[h + 5] & 0xFF) >> 5;
            assertEquals(17, length);
            // The top two bits of byte 3 are the low bits of the channel configuration, 1 for
            // mono.
            assertEquals(1, (out[h + 3] & 0xC0) >> 6);
            for (int b = 7; b < 17; b++) {
                assertEquals(f + 3, out[h + b]);
            }
        }
    }

    @Test
    public void trimAmrKeepsMagicAndFramesFromStart() throws Exception {
        String target = tmp.getRoot() + "/cut.amr";
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        byte[] data = frames(6, 32);
        Converter c = converter(new ConverterFactory().getTrimConverter("/src/call.amr", target), "/src/call.amr", format, data);
        // 20 ms a frame; an open end keeps frames 2 to 5.
        c.setRange(40000, -1);
        runToEnd(c);

        assertEquals(target, completed);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("#!AMR\n".getBytes("US-ASCII"));
        // Frames 2 to 5 start at byte 2 × 32 = 64 and span 4 × 32 = 128 bytes, written after the
        // AMR file magic.
        expected.write(data, 64, 4 * 32);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(target).toPath()));
    }

    private static MediaFormat amrFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        // 120000 µs is the 6 frames of 20 ms that the tests feed in.
        format.setLong(MediaFormat.KEY_DURATION, 120000);
        return format;
    }

    @Test
    public void amrToM4aDecodesEncodesAndMuxes() throws Exception {
        // The decoder adds 1 to each byte and the encoder doubles it, so the muxed file shows both.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            while (in.hasRemaining()) out.put((byte) (in.get() + 1));
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            while (in.hasRemaining()) out.put((byte) (in.get() * 2));
        }));
        String target = tmp.getRoot() + "/call.m4a";
        ConverterFactory factory = new ConverterFactory();
        // There is no converter from m4a to amr, so the factory gives null.
        assertNull(factory.getConverter("/src/call.m4a", "/x/call.amr"));
        byte[] data = frames(6, 32);
        Converter c = converter(factory.getConverter("/src/call.amr", target), "/src/call.amr", amrFormat(), data);
        runToEnd(c);

        assertEquals(target, completed);
        byte[] out = Files.readAllBytes(new File(target).toPath());
        // Both fake codecs keep buffer lengths, so the output has as many bytes as the input. Each
        // byte is (v + 1) × 2: frame 0's 1 becomes 4.
        assertEquals(data.length, out.length);
        for (int i = 0; i < data.length; i++) {
            assertEquals((byte) ((data[i] + 1) * 2), out[i]);
        }
        // Progress ends at exactly 100 and rises strictly at each report after at least three of
        // them.
        assertEquals(100L, (long) progress.get(progress.size() - 1));
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void stopCancelsAndDeletesTarget() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            // The decoder blocks until the latch opens, so the conversion cannot finish before
            // stop is called.
            try { stopped.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            out.put(in);
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        String target = tmp.getRoot() + "/call.m4a";
        Converter c = converter(new ConverterFactory().getConverter("/src/call.amr", target), "/src/call.amr", amrFormat(), frames(6, 32));
        c.start();
        c.stop();
        stopped.countDown();
        runToEnd(c);

        assertTrue(cancelled);
        assertNull(completed);
        // A stopped conversion reports cancellation, never completion, and leaves no target file
        // behind.
        assertFalse(new File(target).exists());
    }
}
