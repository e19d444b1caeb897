package app.effect;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Equalizer2Test {

    @Test
    public void boostsInPlaceAndSaturates() {
        // Strength 40 is +20 dB: ten times the amplitude.
        Equalizer2 eq = new Equalizer2(40, 16);
        byte[] pcm = { 100, 0, (byte) 0x9c, (byte) 0xff, (byte) 0x88, 0x13, 0x78, (byte) 0xec }; // 100, -100, 5000, -5000
        eq.process(pcm);
        assertArrayEquals(new byte[] { (byte) 0xe8, 3, 0x18, (byte) 0xfc, (byte) 0xff, 0x7f, 0, (byte) 0x80 }, pcm);
    }
}
