/*
 * Plays the field campfire and the dry twigs through game commands in survival mode: building from
 * branches, adding fuel, lighting, fuel burn under different weather, putting the fire out,
 * embers, twig harvesting, and where twigs and loot appear in the world. Each test starts from
 * survivalAt, which clears the fire and roof blocks, lays stone ground and puts the player beside
 * it. STATUS uses the fire block with whatever is in hand, and EMPTY selects slot 9 so that this
 * use adds nothing.
 */
package dev.whiteout.campfire;

import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.Game;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The field campfire and the dry twigs, used in survival. */
class CampfireJobsTest {
    private static final String FIRE = "400 64 400", EMPTY = "slot 9", STATUS = "use block " + FIRE;

    private static void survivalAt(String ground) {
        // Air at 400 70 400 leaves open sky above the fire until the roof step places stone there.
        Game.run("close", "gamemode survival", "weather clear", "clear", "sneak off", "tp 401.5 64 402.5",
                "setblock 400 70 400 minecraft:air", "setblock " + FIRE + " minecraft:air", "setblock " + ground + " minecraft:stone");
    }

    /** The fuel of the last status line on the action bar. */
    private static int fuel(List<String> out) {
        // Reads only the last output line, which is the status just requested, and expects the
        // fuel number at its end.
        Matcher m = Pattern.compile("fuel (\\d+)$").matcher(out.getLast());
        assertTrue(m.find(), out.toString());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void campfireIsBuiltFedLitPutOutAndBurnsByTheWeather() {
        survivalAt("400 63 400");
        String out = Game.text("give whiteout:dry_branches 3", "slot 1", "use block 400 63 400", "block " + FIRE);
        // Three branches are not enough: the block stays air and a notice names the need for four.
        assertTrue(out.contains("Needs 4 branches, placed on top of a block") && out.contains(": minecraft:air"), out);
        out = Game.text("give whiteout:dry_branches 1", "use block 400 63 400", "block " + FIRE, "slot 1", EMPTY, STATUS);
        assertTrue(out.contains("field_campfire[lit=false") && out.contains("Slot 1: 0 minecraft:air") && out.contains("Campfire: cold, fuel 0"), out);
        out = Game.text("give whiteout:firewood 1", "slot 1", STATUS, "give minecraft:coal 1", STATUS, "give whiteout:matches 1", STATUS, "slot 1", "block " + FIRE);
        // Firewood brings the fuel to 120 and coal to 300, and the matches light the fire without
        // adding fuel.
        assertTrue(out.contains("cold, fuel 120") && out.contains("cold, fuel 300") && out.contains("Campfire: burning, fuel 300"), out);
        // Lighting takes one use from the matches, leaving 15 of 16.
        assertTrue(out.contains("matches (durability 15/16)") && out.contains("lit=true,waterlogged=false,embers=false] (light 14)"), out);
        // Open sky in clear weather burns 1 a second, rain 2, rain under a roof 1 again.
        int clear = fuel(Game.run("tick 20", EMPTY, STATUS));
        int rain = fuel(Game.run("weather rain", "tick 20", STATUS));
        int roof = fuel(Game.run("setblock 400 70 400 minecraft:stone", "tick 20", STATUS));
        // Worked out from 300: clear sky burns 1 to give 299, rain burns 2 to give 297, and rain
        // under the roof burns 1 to give 296.
        assertEquals(List.of(299, clear - 2, rain - 1), List.of(clear, rain, roof));
        // The shovel puts the fire out without using fuel, and the matches in slot 1 light it
        // again.
        out = Game.text("weather clear", "give minecraft:wooden_shovel 1", "slot 2", STATUS, "block " + FIRE);
        assertTrue(out.contains("field_campfire[lit=false,waterlogged=false,embers=false]"), out);
        assertTrue(Game.text("slot 1", STATUS, "block " + FIRE).contains("[lit=true,"));
        out = Game.text("give minecraft:water_bucket 1", "slot 3", STATUS, "slot 3", "block " + FIRE, "tick 40", "block " + FIRE);
        assertTrue(out.contains("Slot 3: 1 minecraft:bucket") && out.contains("[lit=false,waterlogged=true,embers=false]"), out);
        // The waterlogged fire never shows a light level, not even 40 ticks later.
        assertFalse(out.contains("waterlogged=true,embers=false] (light"), out);
    }

    @Test
    void burntOutFireGlowsAsEmbersThenGoesCold() {
        survivalAt("400 63 400");
        Game.run("give whiteout:dry_branches 5", "slot 1", "use block 400 63 400", STATUS, "give whiteout:matches 1", STATUS);
        // After 520 ticks the fuel from the branches is gone and the fire glows as embers at light
        // 5, then goes cold within a further 920 ticks.
        assertTrue(Game.text("tick 520", "block " + FIRE).contains("[lit=false,waterlogged=false,embers=true] (light 5)"));
        assertTrue(Game.text(EMPTY, STATUS).contains("Campfire: embers, fuel 0"));
        String out = Game.text("tick 920", "block " + FIRE, STATUS);
        assertTrue(out.contains("embers=false]") && out.contains("Campfire: cold, fuel 0"), out);
    }

    @Test
    void twigsGiveTwoBranchesFallWithoutGroundAndAreInForestsAndChests() throws Exception {
        survivalAt("404 63 400");
        String out = Game.text("setblock 404 64 400 whiteout:dry_twigs", EMPTY, "use block 404 64 400", "block 404 64 400", "slot 1");
        assertTrue(out.contains("404 64 400: minecraft:air") && out.contains("Slot 1: 2 whiteout:dry_branches"), out);
        // With no room left in the inventory the branches fall at the player's feet.
        out = Game.text("clear", "give minecraft:stone 2304", "setblock 404 64 400 whiteout:dry_twigs", "use block 404 64 400", "drops");
        assertTrue(out.contains("drop 2 whiteout:dry_branches"), out);
        // Removing the block under the twigs leaves air where they stood.
        out = Game.text("setblock 404 64 400 whiteout:dry_twigs", "setblock 404 63 400 minecraft:air", "block 404 64 400");
        assertTrue(out.endsWith("404 64 400: minecraft:air"), out);
        assertTrue(Game.text("biome minecraft:is_taiga").contains("feature whiteout:dry_twigs"));
        assertFalse(Game.text("biome minecraft:is_ocean").contains("dry_twigs"));
        out = Game.text("loot minecraft:chests/igloo_chest", "loot minecraft:chests/village/village_taiga_house", "loot minecraft:chests/simple_dungeon");
        // The igloo chest gains two pools, matches at chance 0.35 and firewood at 0.5. The dungeon
        // chest gets nothing.
        assertTrue(out.contains("igloo_chest: [Pool{if [class_219[chance=0.35]] then [item whiteout:matches]}, Pool{if [class_219[chance=0.5]] then [item whiteout:firewood]}]")
                && out.contains("village_taiga_house: [Pool") && out.contains("simple_dungeon: []"), out);
        // The placed feature that the mod adds names a configured feature shipped with it, which places the twigs.
        assertTrue(resource("data/whiteout/worldgen/placed_feature/dry_twigs.json").contains("\"feature\": \"whiteout:dry_twigs\""));
        assertTrue(resource("data/whiteout/worldgen/configured_feature/dry_twigs.json").contains("\"Name\": \"whiteout:dry_twigs\""));
    }

    private static String resource(String path) throws Exception {
        // Reads a file shipped on the test classpath as UTF-8, and fails the test if it is absent.
        try (InputStream in = CampfireJobsTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
