package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonFilesTest {
    @Test
    void writeCreatesFoldersBacksUpTheOldFileAndLeavesNoTemp(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("a/b/data.json");
        JsonFiles.write(file, "{\"v\":\"один\"}");
        assertEquals("{\"v\":\"один\"}", Files.readString(file));
        assertFalse(Files.exists(dir.resolve("a/b/data.json.bak")));
        JsonFiles.write(file, "{}");
        assertEquals("{}", Files.readString(file));
        assertEquals("{\"v\":\"один\"}", Files.readString(dir.resolve("a/b/data.json.bak")));
        assertFalse(Files.exists(dir.resolve("a/b/data.json.tmp")));
    }

    @Test
    void aFailedTempWriteLeavesTheCurrentFile(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("data.json");
        Files.writeString(file, "old");
        Files.createDirectories(dir.resolve("data.json.tmp/blocker"));
        assertThrows(IOException.class, () -> JsonFiles.write(file, "new"));
        assertEquals("old", Files.readString(file));
    }
}
