/*
 * Drives a running game through Game commands, as an operator would. It creates an interaction by
 * command, edits its JSON in world/whiteout-interactions.json, reloads, then uses the objects
 * until each refusal and the success are seen in the returned text. The variables jgh_power and
 * jgh_pulls are set first, so the lever's condition and action start from known values. Every
 * definition the test adds is deleted at the end.
 */
package dev.whiteout.interaction;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.whiteout.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** An operator creates interaction objects, edits the file, reloads, and a player uses them. */
class InteractionJobsTest {
    /**
     * The lever needs jgh_power true and one whiteout:fuse, adds 1 to jgh_pulls on each use and
     * cools down for 100 ticks.
     */
    private static final String LEVER = """
            {"id":"jgh_lever","x":500.5,"y":64.5,"z":500.5,"radius":3,"prompt":"Pull the lever","oneShot":false,"cooldownTicks":100,
             "requiredItem":"whiteout:fuse","conditions":[{"variable":"jgh_power","operator":"EQ","value":{"type":"BOOL","bool":true}}],
             "actions":[{"variable":"jgh_pulls","operation":"ADD","value":{"type":"INT","integer":1}}]}""";

    @Test
    void objectsAreCreatedEditedUsedUnderTheirChecksAndReset() throws Exception {
        // The player stands at 500.5 64 500.5 before create, and the created entry's x reads 500.5
        // below.
        Game.run("close", "clear", "tp 500.5 64 500.5", "/whiteout var set jgh_power false", "/whiteout var set jgh_pulls 0");
        assertTrue(Game.text("/winteraction create jgh_lever").contains("Created jgh_lever. Edit whiteout-interactions.json"));
        Path file = Path.of("world/whiteout-interactions.json");
        JsonObject doc = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        JsonObject defs = doc.getAsJsonObject("definitions");
        assertEquals(500.5, defs.getAsJsonObject("jgh_lever").get("x").getAsDouble());
        // Adding under an existing key replaces the created lever; jgh_nether lies in another
        // dimension and jgh_hook carries a dialogueHook.
        defs.add("jgh_lever", JsonParser.parseString(LEVER));
        defs.add("jgh_nether", JsonParser.parseString("{\"id\":\"jgh_nether\",\"dimension\":\"minecraft:the_nether\",\"x\":500.5,\"y\":64.5,\"z\":500.5}"));
        defs.add("jgh_hook", JsonParser.parseString("{\"id\":\"jgh_hook\",\"x\":500.5,\"y\":64.5,\"z\":500.5,\"dialogueHook\":\"jgh_talk\"}"));
        Files.writeString(file, doc.toString());

        // The commands run in order so each use meets the next refusal: wrong dimension, hook not
        // enabled, out of range at about 9.5 blocks, condition false, no fuse, then success and
        // cooldown.
        String out = Game.text("/winteraction reload", "/winteraction inspect jgh_lever", "/winteraction use jgh_nether", "/winteraction use jgh_hook",
                "tp 510 64 500", "/winteraction use jgh_lever", "tp 501 64 501", "/winteraction use jgh_lever",
                "/whiteout var set jgh_power true", "/winteraction use jgh_lever", "give whiteout:fuse 1", "/winteraction use jgh_lever",
                "/whiteout var get jgh_pulls", "/winteraction use jgh_lever");
        for (String seen : new String[] {"jgh_lever: Pull the lever | minecraft:overworld | oneShot=false | cooldown=100 | actions=1",
                "jgh_nether: WRONG_DIMENSION", "needs item/hook integration not yet enabled. No changes made.", "jgh_lever: OUT_OF_RANGE",
                "jgh_lever: CONDITIONS_NOT_MET", "jgh_lever: MISSING_ITEM — Need 1 x whiteout:fuse, have 0",
                "jgh_lever: success — Pull the lever", "jgh_pulls [INT] = 1", "jgh_lever: ON_COOLDOWN — Cooldown: 100 ticks left"})
            assertTrue(out.contains(seen), seen + "\n" + out);
        // The action's change to jgh_pulls is saved in whiteout-zones.json.
        assertTrue(Game.read("world/whiteout-zones.json").contains("\"jgh_pulls\""));
        // The use count is written into the interactions file under the lever's ID.
        assertTrue(Game.read(file.toString()).contains("\"jgh_lever\": {\n      \"useCount\": 1"));
        // After 100 ticks the cooldown is over, so a second use succeeds and jgh_pulls reaches 2.
        out = Game.text("tick 100", "/winteraction use jgh_lever", "/whiteout var get jgh_pulls", "/winteraction list");
        assertTrue(out.contains("jgh_pulls [INT] = 2") && out.contains("jgh_lever @ minecraft:overworld [500.5, 64.5, 500.5] (used 2)"), out);
        // reset clears use counts, so list no longer shows "(used"; a deleted ID is unknown to
        // inspect.
        out = Game.text("/winteraction reset", "/winteraction list", "/winteraction delete jgh_hook", "/winteraction inspect jgh_hook");
        assertTrue(out.contains("use states reset") && !out.contains("(used") && out.contains("Unknown interaction: jgh_hook"), out);
        Game.run("/winteraction delete jgh_lever", "/winteraction delete jgh_nether");
    }
}
