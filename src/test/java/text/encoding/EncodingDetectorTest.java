/*
 * Unit tests of the UTF-16 and UTF-32 detectors nested in EncodingDetector, used through
 * EncodingProbe. detect takes a DetectInput of bytes and a length and gives a DetectResult holding
 * the probe and a score, or null. score turns null into 0, and units builds big-endian UTF-32
 * input from a string's chars plus raw extra units.
 */
package text.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodingDetectorTest {

    @Test
    public void utf16DetectorsScoreByteOrderMarksAndPrintableUnits() {
        EncodingProbe be = new EncodingDetector.Utf16BeDetector();
        EncodingProbe le = new EncodingDetector.Utf16LeDetector();
        byte[] hello = "Hello".getBytes(StandardCharsets.UTF_16BE);
        // The result names the probe that produced it.
        assertSame(be, be.detect(new DetectInput(hello, hello.length)).probe);
        // "Hello" is 10 bytes in UTF-16BE: the matching detector scores 60, the other 10.
        assertEquals(60, score(be, hello));
        assertEquals(10, score(le, hello));
        assertEquals(60, score(le, "Hello".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals(100, score(be, new byte[]{(byte) 0xFE, (byte) 0xFF}));
        // With a mark the score is 100, even when the units after it are NUL.
        assertEquals(100, score(le, new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0, 0, 0}));
        // NUL units, or fewer than four bytes without a mark, say no.
        assertEquals(0, score(be, new byte[4]));
        // One UTF-16 character is 2 bytes, below the four needed without a mark.
        assertEquals(0, score(be, "H".getBytes(StandardCharsets.UTF_16BE)));
    }

    @Test
    public void utf32DetectorsCountValidCodePoints() {
        EncodingProbe be = new EncodingDetector.Utf32BeDetector();
        EncodingProbe le = new EncodingDetector.Utf32LeDetector();
        Charset utf32le = Charset.forName("UTF-32LE");
        assertEquals(100, score(be, units("Hello")));
        // Two units score 80 where five score 100.
        assertEquals(80, score(be, units("Hi")));
        assertEquals(100, score(le, "Hello".getBytes(utf32le)));
        // Big-endian units read as little-endian score nothing.
        assertEquals(0, score(le, units("Hello")));
        // A surrogate or a unit with the top bit set is invalid; a mark tolerates one in ten.
        assertEquals(80, score(be, units("\uFEFFHelloWorld", 0xD800)));
        assertEquals(0, score(be, units("\uFEFFHelloWorl", 0xD800)));
        // Without a mark, 11 valid units and one with the top bit set score 25.
        assertEquals(25, score(be, units("HelloWorld!", -1)));
        // The given length counts, in whole units.
        byte[] oneGood = units("A", -1);
        // The 8-byte array holds A, then -1. Length 7 covers one whole unit, the valid A, which
        // scores 80; length 3 covers none.
        assertEquals(80, be.detect(new DetectInput(oneGood, 7)).score);
        assertNull(be.detect(new DetectInput(oneGood, 3)));
    }

    private static int score(EncodingProbe probe, byte[] data) {
        DetectResult result = probe.detect(new DetectInput(data, data.length));
        return result == null ? 0 : result.score;
    }

    /** The text's characters, then the extra units, as big-endian UTF-32. */
    private static byte[] units(String text, int... extra) {
        // Four bytes per unit; a ByteBuffer is big-endian by default.
        ByteBuffer data = ByteBuffer.allocate(4 * (text.length() + extra.length));
        // chars yields UTF-16 code units, so a character outside the BMP would become two units.
        text.chars().forEach(data::putInt);
        for (int unit : extra) {
            data.putInt(unit);
        }
        return data.array();
    }
}
