/*
 * Copies encoded AMR frames unchanged into a file that starts with the AMR magic header. start()
 * opens the file and writes the header, writeSampleData() appends each frame, and close() closes
 * the stream only if start() opened it.
 */
package app.muxer;

import android.media.MediaCodec;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AmrMuxer {

    private FileOutputStream output;
    /**
     * Scratch copy reused for every frame, so an info.size above 1024 makes the copy in
     * writeSampleData throw.
     */
    private byte[] buffer = new byte[1024];
    // "#!AMR\n" file magic
    private byte[] amrHeader = {(byte) 0x23, (byte) 0x21, (byte) 0x41, (byte) 0x4D, (byte) 0x52, (byte) 0x0A};
    private String outputPath;

    public AmrMuxer(String outputPath) {
        this.outputPath = outputPath;
    }

    private void writeHeader() throws IOException {
        this.output.write(this.amrHeader);
    }

    public void close() throws IOException {
        if (this.output != null) {
            this.output.close();
        }
    }

    public void start() throws IOException {
        Log.i("AMRMuxer", "Writing file " + outputPath);
        this.output = new FileOutputStream(outputPath);
        this.writeHeader();
    }

    public void writeSampleData(int id, ByteBuffer buff, MediaCodec.BufferInfo info) throws IOException {
        buff.get(this.buffer, 0, info.size);
        output.write(this.buffer, 0, info.size);
    }
}
