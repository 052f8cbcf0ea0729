/*
 * Drives the power blocks through Game as a player and an operator would: placing devices, using
 * items on them, pulling the starter and reading block states, chat, screens, sounds, drops and
 * the saved grid file. place resets the player and rebuilds blocks, fuelAndStart adds one can and
 * pulls the starter, and grid combines both with command bindings into a running grid. Every test
 * works at the shared positions G, P and L, so each one rebuilds what it needs first.
 */
package dev.whiteout.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The power devices and the grid, used in the world as a player and an operator do. */
class PowerJobsTest {
    /**
     * Generator, panel and lantern sit two blocks apart on one row, near the spot place teleports
     * the player to.
     */
    private static final String G = "300 64 300", P = "302 64 300", L = "304 64 300";
    /**
     * Three pulls after set waits, then one more tick; the waits must keep each pull inside the
     * starter's hit window.
     */
    private static final String[] PULLS = {"tick 38", "click Pull", "tick 36", "click Pull", "tick 33", "click Pull", "tick 1"};

    /** Fresh devices near the player, survival, empty inventory. */
    private static void place(String... blocks) {
        Game.run("close", "gamemode survival", "clear", "sneak off", "tp 303.5 64 301.5");
        // blocks holds position and block pairs; clearing to air first forces a fresh block even
        // when the same block is already there.
        for (int i = 0; i < blocks.length; i += 2) Game.run("setblock " + blocks[i] + " minecraft:air", "setblock " + blocks[i] + " " + blocks[i + 1]);
    }

    /** One can into the generator, then the starter from an empty hand, pulled three times in its windows. */
    private static String fuelAndStart() {
        // After clear, slot 9 is empty, so the second use on the generator is made with an empty
        // hand.
        Game.run("clear", "give whiteout:fuel_canister 1", "slot 1", "use block " + G, "slot 9", "use block " + G);
        return Game.text(PULLS);
    }

    /** Generator, panel with a fuse and a lantern, bound by command, running. */
    private static void grid() {
        place(G, "whiteout:generator", P, "whiteout:fuse_panel", L, "minecraft:lantern");
        // Binding by command skips the linker, and the fuse goes in before starting so the grid
        // can carry power.
        Game.run("/whiteout power generator " + G, "/whiteout power panel " + P, "/whiteout power lamp add " + L,
                "give whiteout:fuse 1", "slot 1", "use block " + P);
        fuelAndStart();
        // Twenty ticks give the panel and lamps time to follow the running generator, as the tests
        // below also wait.
        Game.run("tick 20");
    }

    @Test
    void generatorTakesThreeCansStartsByPullsStopsAndDrains() {
        place(G, "whiteout:generator");
        String out = Game.text("give whiteout:fuel_canister 1", "slot 1", "use block " + G);
        // Three more cans after the first: the third can brings the tank to 90 minutes and the
        // fourth is refused as full.
        for (int i = 0; i < 3; i++) out += Game.text("give whiteout:fuel_canister 1", "slot 2", "use block " + G);
        assertTrue(out.contains("Fuel added: 30 min") && out.contains("Fuel added: 90 min") && out.contains("The tank is full"), out);
        // The three accepted cans leave three empty canisters stacked in slot 1.
        assertTrue(Game.text("slot 1").contains("3 whiteout:empty_canister"));
        // A pull after 20 ticks is expected to miss, and the starter screen stays open.
        out = Game.text("slot 9", "use block " + G, "screen", "tick 20", "click Pull", "tick 1", "frame");
        assertTrue(out.contains("StarterScreen") && out.contains("Missed"), out);
        // The full pull sequence still starts the engine after that miss.
        Game.run(PULLS);
        out = Game.text("screen", "block " + G, "sounds");
        assertTrue(out.contains("screen: none") && out.contains("active=true") && out.contains("whiteout:generator_engine"), out);
        out = Game.text("sneak on", "use block " + G, "sneak off", "block " + G, "tick 2", "sounds");
        assertTrue(out.contains("Generator stopped") && out.contains("active=false") && !out.contains("generator_engine"), out);

        place(G, "whiteout:generator");
        fuelAndStart();
        // 36000 ticks at 20 per second is 30 minutes, the time one can gives, so the generator has
        // stopped and reports no fuel.
        out = Game.text("tick 36000", "block " + G, "use block " + G);
        assertTrue(out.contains("active=false") && out.contains("The generator has no fuel"), out);
    }

    @Test
    void fusePanelTakesAndReturnsAFuseAndSendsRedstoneWhilePowered() {
        place(G, "whiteout:generator", P, "whiteout:fuse_panel");
        Game.run("/whiteout power generator " + G, "/whiteout power panel " + P);
        // Using the panel before a fuse is in gives the no-fuse message; with the fuse in but no
        // power, redstone stays 0.
        String out = Game.text("use block " + P, "give whiteout:fuse 1", "slot 1", "use block " + P, "block " + P);
        assertTrue(out.contains("No fuse in the panel") && out.contains("Fuse inserted") && out.contains("(redstone 0)"), out);
        assertTrue(Game.text("frame").contains("item 1 whiteout:fuse at 302.34 64.45 300.67"), "ShelfRenderer draws the panel's fuse");
        fuelAndStart();
        out = Game.text("tick 20", "block " + P);
        // While powered, the panel shows active with light 3 and redstone 15.
        assertTrue(out.contains("active=true] (light 3) (redstone 15)"), out);
        // Sneak-using the panel returns the fuse to the inventory, and the panel drops to inactive
        // with redstone 0.
        out = Game.text("sneak on", "use block " + P, "sneak off", "slot 2", "block " + P);
        assertTrue(out.contains("Slot 2: 1 whiteout:fuse") && out.contains("active=false] (redstone 0)"), out);
    }

    @Test
    void shelfKeepsItemsInTheHitSlotAndDropsThemWhenBroken() {
        place("306 64 300", "whiteout:storage_shelf");
        String shelf = "use block 306 64 300 ";
        // The hit point within the block picks the shelf slot: two fuses aimed at the lower left
        // end up together there, the burnt fuse aimed at that slot is refused, and the empty hand
        // takes back the upper-right fuse.
        String out = Game.text("give whiteout:fuse 3", "slot 1", shelf + "0.2 0.2 0.5", shelf + "0.2 0.2 0.5", shelf + "0.8 0.9 0.5",
                "give whiteout:burnt_fuse 1", shelf + "0.2 0.1 0.5", "slot 9", shelf + "0.8 0.9 0.5", "slot 2");
        // The returned fuse lands in slot 2 because the burnt fuse now fills slot 1.
        assertTrue(out.contains("This slot is taken") && out.contains("Slot 2: 1 whiteout:fuse"), out);
        out = Game.text("frame");
        assertTrue(out.contains("item 2 whiteout:fuse at 306.25 64.22 300.50") && !out.contains("at 306.75 64.84"), out);
        out = Game.text("setblock 306 64 300 minecraft:air", "drops");
        // Breaking the shelf drops only what it held: the two fuses and nothing burnt.
        assertTrue(out.contains("drop 2 whiteout:fuse at 306, 64, 300") && !out.contains("burnt"), out);
    }

    @Test
    void linkerBindsTheGridLanternsFollowPowerAndABrokenFileIsSetAside() throws Exception {
        place(G, "whiteout:generator", P, "whiteout:fuse_panel", L, "minecraft:lantern");
        // The linker picks the panel first, then binds the generator, then adds the lantern as a
        // part.
        String out = Game.text("give whiteout:circuit_linker 1", "slot 1", "use block " + P, "use block " + G, "use block " + L,
                "give whiteout:fuse 1", "slot 2", "use block " + P);
        assertTrue(out.contains("Щиток выбран") && out.contains("Генератор привязан") && out.contains("Добавлено частей: 1"), out);
        fuelAndStart();
        out = Game.text("tick 20", "block " + L, "/whiteout power status");
        // A linked lantern replaces the plain one and gives light 15 while the grid has power.
        assertTrue(out.contains("whiteout:linked_lantern[hanging=false,waterlogged=false,lit=true] (light 15)") && out.contains("питание есть"), out);
        out = Game.text("sneak on", "use block " + G, "sneak off", "tick 20", "block " + L);
        assertTrue(out.contains("lit=false]"), out);
        // Removing the lamp puts a plain lantern back.
        assertTrue(Game.text("/whiteout power lamp remove " + L, "block " + L).contains(": minecraft:lantern["));
        assertTrue(Game.text("/whiteout power reload").contains("Конфигурация электросети повторно загружена"));
        // The grid file lives in the world folder under the working directory.
        Path file = Path.of("world/whiteout-grid.json");
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"generatorX\": 300") && saved.contains("\"panelBound\": true"), saved);
        try {
            Files.writeString(file, "{broken");
            // A broken file is set aside under a numbered corrupt name, and the config loaded
            // before stays in place.
            assertTrue(Game.text("/whiteout power reload").contains("Ошибочный конфиг оставлен без изменений"));
            try (Stream<Path> files = Files.list(Path.of("world"))) {
                assertTrue(files.anyMatch(p -> p.getFileName().toString().matches("whiteout-grid\\.corrupt-\\d+\\.json")));
            }
        } finally {
            // The saved file is written back and reloaded whatever happens, so later tests start
            // from a valid grid.
            Files.writeString(file, saved);
            Game.run("/whiteout power reload");
        }
    }

    @Test
    void outageTripsOnEntryShowsTheMonologueAndTheQuestFollowsTheRepair() {
        grid();
        // The quest is reset and the outage point placed away from the devices, so it trips only
        // when the player walks in.
        Game.run("/whiteout event questreset", "/whiteout event setpos 320 64 300");
        assertTrue(Game.text("/whiteout event radius 3").contains("@ 320 64 300, r=3"));
        // Entering the 3-block radius trips the outage: panel and generator go inactive, the
        // lantern goes out, and the frame shows the monologue.
        String out = Game.text("tick 10", "tp 320.5 64 300.5", "tick 10", "/whiteout event status", "block " + P, "block " + G, "block " + L, "tick 20", "frame");
        assertTrue(out.contains("авария уже была") && out.contains("fuse_panel[facing=north,active=false]")
                && out.contains("generator[facing=north,active=false]") && out.contains("lit=false"), out);
        assertTrue(out.contains("Бля, опять предохранитель"), out);
        assertTrue(Game.text("/whiteout objective current").contains("whiteout_restore_power = Восстановить электричество · Извлеките перегоревший"));
        // An empty-hand sneak-use takes out the burnt fuse, and slot 1 stays empty.
        out = Game.text("tp 303.5 64 301.5", "clear", "slot 9", "sneak on", "use block " + P, "sneak off", "slot 1");
        assertTrue(out.contains("Burnt fuse removed") && out.contains("Slot 1: 0 minecraft:air"), out);
        // A new fuse moves the objective on to starting the generator.
        Game.run("give whiteout:fuse 1", "slot 1", "use block " + P, "tick 20");
        assertTrue(Game.text("/whiteout objective current").contains("Заведите генератор"));
        Game.run("slot 9", "use block " + G);
        Game.run(PULLS);
        // After the start, the objective is done, the status reports the task complete and the
        // lamp is lit.
        out = Game.text("tick 40", "/whiteout objective current", "/whiteout event status", "block " + L);
        assertTrue(out.contains("No active objective") && out.contains("задание выполнено") && out.contains("lit=true"), out);
        // The event point and quest state are cleared for later tests.
        Game.run("/whiteout event clearpos", "/whiteout event questreset");
    }
}
