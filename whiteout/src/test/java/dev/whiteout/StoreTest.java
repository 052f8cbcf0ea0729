/*
 * Checks that Store refuses to write invalid data, keeps the last good file and a .bak copy of it,
 * loads older files with defaults, and locks itself after loading a broken file. It also checks
 * that a command whose save fails is rolled back in the game.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest {
    @Test
    void aCommandWhoseSaveFailsIsRolledBackAndTheFileKeepsTheOldValue() throws Exception {
        Game.run("close", "/whiteout var set jb_store 1");
        Path blocker = Path.of("world/whiteout-zones.json.tmp");
        // A directory at the .tmp path makes the next save fail. The command reports an error and
        // the in-game value stays 1.
        Files.createDirectories(blocker);
        try {
            assertTrue(Game.text("/whiteout var set jb_store 2").contains("[error] Whiteout: "));
            assertTrue(Game.text("/whiteout var get jb_store").contains("jb_store [INT] = 1"));
        } finally {
            // The blocker is removed even if an assertion fails, so later tests in the shared
            // world can save again.
            Files.delete(blocker);
        }
        assertEquals(1, StoryJobsTest.store().getAsJsonObject("storyVariables").getAsJsonObject("jb_store").get("integer").getAsInt());
        Game.run("/whiteout var remove jb_store");
    }

    @Test
    void invalidDataIsNeverSavedAndABrokenFileIsNeverOverwritten(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("whiteout-zones.json");
        // The store starts on a file that does not exist yet, and the first save creates it.
        Store store = new Store(file);
        store.data.storyVariables.put("n", StoryRules.Value.of(1));
        store.save();
        String saved = Files.readString(file);
        // An invalid variable name and an ACTIVE objective without a matching pointer each make
        // save throw, and the file keeps its earlier content.
        store.data.storyVariables.put("1bad", StoryRules.Value.of(2));
        assertThrows(IOException.class, store::save);
        store.data.storyVariables.remove("1bad");
        ObjectiveRules.define(store.data.objectives, "a", "A");
        store.data.objectives.get("a").status = ObjectiveRules.Status.ACTIVE;
        assertThrows(IOException.class, store::save, "an ACTIVE objective needs the active pointer");
        assertEquals(saved, Files.readString(file));
        store.data.activeObjective = "a";
        // A successful save leaves the previous file content in whiteout-zones.json.bak.
        store.save();
        assertEquals(saved, Files.readString(dir.resolve("whiteout-zones.json.bak")));

        // A file without the newer keys loads with no error and with defaults: an empty pointer,
        // no checkpoints, no variables.
        Files.writeString(file, "{\"version\": 1, \"zones\": [], \"accessories\": [], \"goggles\": [], \"completedEvents\": [], \"charge\": {}, \"infiniteBattery\": []}");
        Store old = new Store(file);
        assertNull(old.error);
        assertEquals("", old.data.activeObjective);
        assertTrue(old.data.checkpoints.isEmpty() && old.data.storyVariables.isEmpty());

        // A pointer to an unknown objective makes the load set error and keep empty data. After
        // that save is refused, so the broken file stays as it was.
        String broken = saved.replace("\"activeObjective\": \"\"", "\"activeObjective\": \"ghost\"");
        Files.writeString(file, broken);
        Store refused = new Store(file);
        assertNotNull(refused.error);
        assertTrue(refused.data.storyVariables.isEmpty());
        assertThrows(IOException.class, refused::save);
        assertEquals(broken, Files.readString(file));
    }
}
