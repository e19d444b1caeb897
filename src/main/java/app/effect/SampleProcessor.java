package app.effect;

import java.nio.ShortBuffer;

/**
 * Changes 16-bit PCM in place. The ShortBuffer's position is left as it was; the byte[] form reads
 * little-endian samples.
 */
public interface SampleProcessor {

    void process(ShortBuffer samples);

    void process(byte[] samples);
}
