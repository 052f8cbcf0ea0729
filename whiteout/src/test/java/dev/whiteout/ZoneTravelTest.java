/*
 * Uses the editor's teleport button to check that ZoneTravel lands on the zone centre when it is
 * free, moves to a free neighbouring block when the centre is blocked, and refuses with a chat
 * message when no spot is free. It reuses ZoneJobsTest's hold and set helpers.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** ZoneTravel through the editor's teleport button: nearest free spot first, even for a disabled zone. */
class ZoneTravelTest {
    @Test
    void teleportTakesTheNearestFreeSpotOfTheZoneOrRefuses() {
        ZoneJobsTest.hold();
        // The last click switches the new zone off, and the teleport still has to work.
        Game.run("tp 3700 70 3000", "use item", "click + Новая зона", "click Форма: ОТ → ДО (блоки)", "click Зона: ВКЛ");
        ZoneJobsTest.set("Радиус 1–100", "1");
        String out = Game.text("tp 3800 70 3000", "click Переместиться в зону", "tick", "where");
        assertTrue(out.contains("at 3700.50 70.50 3000.50"), out);
        // Stone at head height over the centre pushes the landing one block west, to 3699.
        out = Game.text("setblock 3700 71 3000 minecraft:stone", "click Переместиться в зону", "tick", "where");
        assertTrue(out.contains("at 3699.50 70.50 3000.50"), out);
        // Blocking head height over all four neighbours as well leaves no free spot, so the button
        // refuses.
        Game.run("setblock 3699 71 3000 minecraft:stone", "setblock 3701 71 3000 minecraft:stone",
                "setblock 3700 71 2999 minecraft:stone", "setblock 3700 71 3001 minecraft:stone");
        out = Game.text("click Переместиться в зону", "close");
        assertTrue(out.contains("Whiteout: В центре зоны нет свободного места."), out);
    }
}
