package app.player;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;
import app.effect.Equalizer2;
import app.writer.WavFileWriterTest;
import java.io.File;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileConsumerTest {

    @Test
    public void writesWavOfConsumedFrames() throws Exception {
        File file = File.createTempFile("out", ".wav");
        FileConsumer consumer = new FileConsumer(MediaFormat.createAudioFormat("audio/raw", 16000, 2), file.getPath());
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, 0, 0);
        consumer.consume(ByteBuffer.wrap(new byte[] { 1, 0, 2, 0 }), info);
        consumer.setSampleProcessor(new Equalizer2(40, 16));
        consumer.consume(ByteBuffer.wrap(new byte[] { 3, 0, 4, 0 }), info);
        consumer.close();
        consumer.release();

        ByteBuffer b = WavFileWriterTest.checkHeader(file, 16000, 2, 16);
        byte[] data = new byte[b.remaining()];
        b.get(data);
        assertArrayEquals(new byte[] { 1, 0, 2, 0, 30, 0, 40, 0 }, data);
    }
}
