/*
 * Checks how CustomMusicManager imports an .ogg into a numbered slot and how it removes one, using
 * the real pack folder and names file under the working directory. clean() wipes both before and
 * after every test, so each test starts with no pack and no names file. Input files are written
 * into a JUnit temp directory. Results are checked by reading back the copied sound, pack.mcmeta,
 * sounds.json and the properties file, as well as the manager's own queries.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import rules, run the way importFile takes a path (the native file dialog is the host's).
 * The pack and the names file land in the working directory; this JVM's loader has no client, so
 * the resource reload after an import is not part of these checks.
 */
class CustomMusicManagerTest {
    /**
     * Relative paths, so they resolve against the working directory where the manager writes; the
     * test reads these same locations.
     */
    private static final Path PACK = Path.of("resourcepacks", "Whiteout_Custom_Music");
    private static final Path SOUNDS = PACK.resolve("assets/whiteout/sounds");
    private static final Path NAMES = Path.of("config", "whiteout-custom-music.properties");

    @TempDir Path dir;

    @BeforeEach
    @AfterEach
    void clean() throws IOException {
        // Slots are cleared through the manager rather than by deleting files, so any per-slot
        // state it holds is reset too. The range 1..20 is the accepted one: slots 0 and 21 are
        // refused below.
        for (int slot = 1; slot <= 20; slot++) if (CustomMusicManager.hasCustom(slot)) CustomMusicManager.remove(slot);
        if (Files.exists(PACK)) try (Stream<Path> files = Files.walk(PACK)) {
            // Reverse lexical order puts every child path before its parent, so each directory is
            // already empty when it is deleted.
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        Files.deleteIfExists(NAMES);
    }

    /**
     * Writes the bytes into the temp directory and returns the new file's path for importFile.
     */
    private Path file(String name, byte[] data) throws IOException { return Files.write(dir.resolve(name), data); }

    private static JsonObject soundsJson() throws IOException {
        return JsonParser.parseString(Files.readString(PACK.resolve("assets/whiteout/sounds.json"))).getAsJsonObject();
    }

    private static Properties names() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(NAMES)) { p.load(r); }
        return p;
    }

    @Test
    void wrongSlotMissingFileOtherExtensionAndNonOggAreRefusedAndWriteNothing() throws IOException {
        // The content starts with OggS, so in the first three calls only the slot number can be
        // the fault.
        Path ogg = file("ok.ogg", "OggS-data".getBytes());
        assertEquals("Некорректный слот", CustomMusicManager.importFile(0, ogg));
        assertEquals("Некорректный слот", CustomMusicManager.importFile(21, ogg));
        assertEquals("Некорректный слот", CustomMusicManager.remove(21));
        assertEquals("Файл не найден", CustomMusicManager.importFile(1, dir.resolve("none.ogg")));
        // An .mp3 name is refused even with Ogg content, so the extension is checked before the
        // bytes.
        assertEquals("Нужен файл .ogg", CustomMusicManager.importFile(1, file("track.mp3", "OggS-data".getBytes())));
        assertEquals("Файл не похож на OGG/Vorbis", CustomMusicManager.importFile(1, file("fake.ogg", "ID3\3\0".getBytes())));
        // Three bytes are fewer than the four-byte OggS header, so a short file is refused just
        // like wrong content.
        assertEquals("Файл не похож на OGG/Vorbis", CustomMusicManager.importFile(1, file("short.ogg", "Ogg".getBytes())));
        // None of the refused calls leaves behind a pack folder or a names file.
        assertFalse(Files.exists(PACK));
        assertFalse(Files.exists(NAMES));
    }

    @Test
    void importWritesThePackAndNamesAndResetTakesTheSlotBack() throws IOException {
        byte[] data = "OggS\0\2tiny".getBytes();
        // An upper-case .OGG is accepted. The stored name drops the extension, giving "Night
        // Drive".
        CustomMusicManager.importFile(3, file("Night Drive.OGG", data));
        // Only the last extension is cut, so "a.b.ogg" is saved as "a.b".
        CustomMusicManager.importFile(12, file("a.b.ogg", data));
        // The sound is copied byte for byte into music_slot_<slot>.ogg.
        assertArrayEquals(data, Files.readAllBytes(SOUNDS.resolve("music_slot_3.ogg")));
        assertTrue(Files.readString(PACK.resolve("pack.mcmeta")).contains("\"pack_format\""));
        JsonObject json = soundsJson();
        assertEquals(Set.of("music_slot_3", "music_slot_12"), json.keySet());
        JsonObject entry = json.getAsJsonObject("music_slot_12");
        assertTrue(entry.get("replace").getAsBoolean());
        JsonObject sound = entry.getAsJsonArray("sounds").get(0).getAsJsonObject();
        assertEquals("whiteout:music_slot_12", sound.get("name").getAsString());
        assertTrue(sound.get("stream").getAsBoolean());
        assertEquals("Night Drive", names().getProperty("slot.3"));
        assertEquals("a.b", names().getProperty("slot.12"));
        // A custom slot is shown as its saved name followed by " [custom]".
        assertEquals("Night Drive [custom]", CustomMusicManager.displayName(3));
        assertEquals(2, CustomMusicManager.customCount());

        // Removing slot 3 undoes each part of its import: the sound file, its sounds.json key and
        // its slot.3 property. Slot 12 is left as it was.
        CustomMusicManager.remove(3);
        assertFalse(Files.exists(SOUNDS.resolve("music_slot_3.ogg")));
        assertEquals(Set.of("music_slot_12"), soundsJson().keySet());
        assertNull(names().getProperty("slot.3"));
        assertEquals("Встроенный трек 3", CustomMusicManager.displayName(3));
        assertFalse(CustomMusicManager.hasCustom(3));
        CustomMusicManager.remove(12);
        // After the last removal, sounds.json still exists but holds no keys.
        assertEquals(Set.of(), soundsJson().keySet());
    }
}
