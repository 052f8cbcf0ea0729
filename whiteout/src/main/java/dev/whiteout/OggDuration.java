/*
 * Scans an Ogg stream page by page to get its length in ticks, 20 per second. It keeps the largest
 * granule position seen and reads the sample rate from the first Vorbis identification header,
 * skipping page bodies once the rate is known. Returns -1 when either is missing, as for an empty
 * stream.
 */
package dev.whiteout;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class OggDuration {
    public static int ticks(InputStream in) throws IOException {
        long granule = 0;
        int rate = 0;
        while (true) {
            byte[] h = in.readNBytes(27);
            if (h.length == 0) break;
            if (h.length != 27 || h[0] != 'O' || h[1] != 'g' || h[2] != 'g' || h[3] != 'S') {
                throw new IOException("Invalid Ogg page");
            }
            long g = 0;
            // Bytes 6-13 are read little-endian; a value with the top bit set is negative and
            // never wins.
            for (int i = 7; i >= 0; i--) g = (g << 8) | (h[6 + i] & 0xFF);
            if (g > granule) granule = g;
            byte[] sizes = in.readNBytes(h[26] & 0xFF);
            if (sizes.length != (h[26] & 0xFF)) throw new EOFException();
            int length = 0;
            for (byte b : sizes) length += b & 0xFF;
            if (rate == 0) {
                byte[] body = in.readNBytes(length);
                if (body.length != length) throw new EOFException();
                if (body.length >= 16 && body[0] == 1 && body[1] == 'v' && body[2] == 'o'
                    && body[3] == 'r' && body[4] == 'b' && body[5] == 'i' && body[6] == 's') {
                    for (int i = 3; i >= 0; i--) rate = (rate << 8) | (body[12 + i] & 0xFF);
                }
            } else {
                in.skipNBytes(length);
            }
        }
        // Example: granule 441000 at rate 44100 gives ceil(441000*20/44100) = 200 ticks.
        return rate > 0 && granule > 0
            ? (int) Math.min(Integer.MAX_VALUE, Math.ceil(granule * 20.0 / rate))
            : -1;
    }
}
