/*
 * Builds minimal Ogg pages in memory and passes them to OggDuration.ticks. The tests expect it to
 * take the sample rate from the first Vorbis identification header and the largest granule
 * position, and to return the length in game ticks rounded up. A missing rate or granule gives -1,
 * and a malformed stream throws IOException. Later pages are scanned only for granules.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class OggDurationTest {
    /**
     * Writes the 27-byte header with the "OggS" capture pattern, the little-endian granule at
     * offset 6 and the segment count at offset 26. The lacing table follows: one 255 for each full
     * segment, then the remainder. For example, a 510-byte body gives the values 255, 255, 0 and a
     * count of 3. Version, flags, serial, sequence and CRC are left zero.
     */
    private static byte[] page(long granule, byte[] body) {
        byte[] header = new byte[27];
        header[0] = 'O'; header[1] = 'g'; header[2] = 'g'; header[3] = 'S';
        for (int i = 0; i < 8; i++) header[6 + i] = (byte) (granule >>> (8 * i));
        header[26] = (byte) (body.length / 255 + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header);
        for (int i = 0; i < body.length / 255; i++) out.write(255);
        out.write(body.length % 255);
        out.writeBytes(body);
        return out.toByteArray();
    }

    /**
     * Writes a Vorbis identification packet: type 1, "vorbis", a zero version, 2 channels at byte
     * 11, and the rate little-endian at bytes 12 to 15.
     */
    private static byte[] vorbis(int rate) {
        byte[] body = {1, 'v', 'o', 'r', 'b', 'i', 's', 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 4; i++) body[12 + i] = (byte) (rate >>> (8 * i));
        return body;
    }

    private static int ticks(byte[]... pages) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] page : pages) out.writeBytes(page);
        return OggDuration.ticks(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void lengthIsTheLargestGranuleAtTheFirstRateRoundedUpToTicks() throws IOException {
        // 88200 samples at 44100 Hz last 2 seconds, which is 40 ticks at 20 ticks a second. The
        // granule -1 on the last page does not count. A single sample rounds up to 1 tick.
        assertEquals(40, ticks(page(0, vorbis(44100)), page(88200, new byte[5]), page(-1, new byte[0])));
        assertEquals(1, ticks(page(1, vorbis(44100))));
        assertEquals(40, ticks(page(0, vorbis(44100)), page(88200, vorbis(22050))), "later pages are not parsed");
    }

    @Test
    void bodiesSpanAllTheirLacingValuesAndOnlyTheIdentificationHeaderGivesTheRate() throws IOException {
        byte[] comment = Arrays.copyOf(vorbis(8000), 300);
        comment[0] = 3;
        // The leading type-3 packet, with rate bytes of 8000, is skipped. The 600-byte
        // identification body spans three lacing values and the 510-byte body spans three. The
        // result uses 44100.
        assertEquals(40, ticks(page(0, comment), page(0, Arrays.copyOf(vorbis(44100), 600)), page(44100, new byte[510]), page(88200, new byte[3])));
        assertEquals(-1, ticks(page(88200, Arrays.copyOf(vorbis(44100), 15))), "an identification header under 16 bytes has no rate");
    }

    @Test
    void missingRateOrGranuleGivesMinusOne() throws IOException {
        // In order: no pages at all, no identification header, a largest granule of 0, and a rate
        // that is negative as a signed int.
        assertEquals(-1, ticks());
        assertEquals(-1, ticks(page(88200, new byte[20])));
        assertEquals(-1, ticks(page(0, vorbis(44100))));
        assertEquals(-1, ticks(page(88200, vorbis(0x80000000))));
    }

    @Test
    void brokenStreamsThrow() {
        byte[] good = page(88200, vorbis(44100));
        byte[] notOgg = good.clone();
        notOgg[0] = 'X';
        // In order: a wrong capture pattern, a header cut short at 20 bytes, a 27-byte header with
        // no lacing table, and a body one byte short.
        assertThrows(IOException.class, () -> ticks(notOgg));
        assertThrows(IOException.class, () -> ticks(Arrays.copyOf(good, 20)));
        assertThrows(IOException.class, () -> ticks(Arrays.copyOf(good, 27)));
        assertThrows(IOException.class, () -> ticks(Arrays.copyOf(good, good.length - 1)));
    }
}
