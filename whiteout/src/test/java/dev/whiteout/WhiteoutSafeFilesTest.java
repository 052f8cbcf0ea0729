/*
 * Checks WhiteoutSafeFiles' size limit on reading and copying music, and the backup kept when the
 * heatmap file is rewritten. Large inputs are produced without holding their bytes: a counting
 * stream for reads and a file sized with setLength for copies.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhiteoutSafeFilesTest {
    private static final int MAX = WhiteoutSafeFiles.MAX_OGG_BYTES;

    /** A stream of n zero bytes, handed out in odd-sized chunks. */
    private static InputStream zeros(long n) {
        // Bulk reads return at most 7000 bytes each, so readMusic has to loop over many short
        // reads to reach the limit. They only report a count and write nothing into b.
        return new InputStream() {
            long left = n;
            @Override public int read() { return left-- > 0 ? 0 : -1; }
            @Override public int read(byte[] b, int off, int len) {
                if (left <= 0) return -1;
                int count = (int) Math.min(Math.min(len, 7000), left);
                left -= count;
                return count;
            }
        };
    }

    private static Path sized(Path file, long size) throws IOException {
        // setLength gives the file exactly size bytes without writing any content.
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) { raf.setLength(size); }
        return file;
    }

    @Test
    void readMusicAcceptsExactly32MiB() throws IOException {
        // Exactly MAX bytes are accepted, and one byte more throws.
        assertEquals(MAX, WhiteoutSafeFiles.readMusic(zeros(MAX)).length);
        assertThrows(IOException.class, () -> WhiteoutSafeFiles.readMusic(zeros(MAX + 1L)));
    }

    @Test
    void copyMusicRefusesOversizeFilesBeforeCopying(@TempDir Path dir) throws IOException {
        WhiteoutSafeFiles.copyMusic(sized(dir.resolve("ok.ogg"), MAX), dir.resolve("ok-copy.ogg"));
        assertEquals(MAX, Files.size(dir.resolve("ok-copy.ogg")));
        Path big = sized(dir.resolve("big.ogg"), MAX + 1L);
        // The oversize source is refused before any copy starts, so no destination file is left
        // behind.
        assertThrows(IOException.class, () -> WhiteoutSafeFiles.copyMusic(big, dir.resolve("big-copy.ogg")));
        assertFalse(Files.exists(dir.resolve("big-copy.ogg")));
    }

    @Test
    void heatmapIsWrittenSafely(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("world/whiteout-heatmap.json");
        // The world directory does not exist beforehand, so this call has to create it. The call
        // returns the path it wrote.
        assertEquals(file, WhiteoutSafeFiles.writeHeatmap(file, "{}", StandardCharsets.UTF_8));
        WhiteoutSafeFiles.writeHeatmap(file, "{\"cells\":[]}", StandardCharsets.UTF_8);
        // The second write keeps the first content in a .bak file beside the heatmap.
        assertEquals("{}", Files.readString(dir.resolve("world/whiteout-heatmap.json.bak")));
    }
}
