/*
 * Writes raw AAC frames from a MediaCodec encoder to a file as an ADTS stream, putting a 7-byte
 * header before each frame. The header uses a fixed profile, mono channel config and the
 * sample-rate index found at construction. Call start() to open the file, then writeSampleData()
 * once per encoded frame, then close().
 */
package app.muxer;

import android.media.MediaCodec;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacMuxer {

    private FileOutputStream output;

    private String outputPath;
    /**
     * Holds one header plus one frame, so an info.size above maxInputSize makes the copy in
     * writeSampleData throw an IndexOutOfBoundsException.
     */
    private byte[] frameBuffer;
    private int profile = 2; // AAC LC
    private int sampleRateIndex = 4;
    private int channelConfig = 1;
    private static final int[] sampleRates = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
            12000, 11025, 8000, 7350};

    public AacMuxer(String outputPath, int maxInputSize, int sampleRate) {
        this.outputPath = outputPath;
        this.frameBuffer = new byte[maxInputSize + 7];
        this.sampleRateIndex = findSampleRateIndex(sampleRate);
    }

    /**
     * Returns the rate's position in the ADTS frequency table, for example 44100 gives 4. Any rate
     * not listed throws IllegalArgumentException.
     */
    private int findSampleRateIndex(int sampleRate) {
        int len = sampleRates.length;
        for (int i = 0; i < len; i++) {
            if (sampleRates[i] == sampleRate) {
                return i;
            }
        }
        throw new IllegalArgumentException(String.format("Sample rate %s not supported", sampleRate));
    }

    private void writeHeader() {
    }

    public void start() throws FileNotFoundException {
        Log.i("AACMuxer", "Writing file " + outputPath);
        this.output = new FileOutputStream(outputPath);
        this.writeHeader();
    }

    public void close() throws IOException {
        if (this.output != null) {
            this.output.close();
        }
    }

    public void writeSampleData(int id, ByteBuffer buff, MediaCodec.BufferInfo info) throws IOException {
        this.writeAdtsHeader(this.frameBuffer, info.size + 7);
        // Reads from the buffer's current position and advances it, leaving the 7 header bytes in
        // front untouched.
        buff.get(this.frameBuffer, 7, info.size);
        output.write(this.frameBuffer, 0, info.size + 7);
    }

    private void writeAdtsHeader(byte[] adtsHeader, int length) {
        adtsHeader[0] = -1; // (11111111)
        adtsHeader[1] = -7; // (11111001)
        // Packs profile minus one (2 bits), the frequency index (4 bits) and the channel config's
        // top bit. With profile 2, index 4 and config 1 this is 64 + 16 + 0 = 80.
        adtsHeader[2] = (byte) ((this.profile - 1 << 6) + (this.sampleRateIndex << 2) + (this.channelConfig >> 2));
        // The 13-bit length includes the 7 header bytes and is split 2 + 8 + 3 bits. A 371-byte
        // frame gives length 378, so byte 3 gets 64 + 0, byte 4 gets 378 >> 3 = 47 and byte 5 gets
        // (2 << 5) + 31 = 95.
        adtsHeader[3] = (byte) (((this.channelConfig & 3) << 6) + (length >> 11));
        adtsHeader[4] = (byte) ((length & 2047) >> 3);
        adtsHeader[5] = (byte) (((length & 7) << 5) + 31);
        adtsHeader[6] = -4;
    }
}
