package app.effect;

import java.nio.ShortBuffer;

/**
 * Software loudness boost: each sample is multiplied by a gain that grows with the strength
 * (0..40, one step is 0.5 dB, so 40 gives +20 dB) and saturates at the 16-bit limits.
 */
public class Equalizer2 implements SampleProcessor {

    private final int bitsPerSample;
    private volatile float gain;

    public Equalizer2(int strength, int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        setStrength(strength);
    }

    public void setStrength(int strength) {
        this.gain = (float) Math.pow(10.0, strength / 40.0);
    }

    private short boost(int sample) {
        int max = (1 << (bitsPerSample - 1)) - 1;
        float value = sample * gain;
        if (value > max) {
            return (short) max;
        }
        if (value < -max - 1) {
            return (short) (-max - 1);
        }
        return (short) value;
    }

    @Override
    public void process(ShortBuffer samples) {
        for (int i = samples.position(); i < samples.limit(); i++) {
            samples.put(i, boost(samples.get(i)));
        }
    }

    @Override
    public void process(byte[] samples) {
        for (int i = 0; i + 1 < samples.length; i += 2) {
            short value = boost((short) ((samples[i] & 0xff) | (samples[i + 1] << 8)));
            samples[i] = (byte) value;
            samples[i + 1] = (byte) (value >> 8);
        }
    }
}
