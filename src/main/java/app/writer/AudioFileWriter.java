package app.writer;

import java.io.IOException;

/**
 * Writes raw PCM to a file. close may be called more than once.
 */
public interface AudioFileWriter {

    void open(String path, boolean append) throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    void close() throws IOException;
}
