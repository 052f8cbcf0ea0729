/*
 * Drives the Plot Tools screen in a running game with clicks, typing and teleports, then checks
 * each tool's reply and the blocks it leaves behind. open() enters creative at a 640×400 window
 * and opens the plots tab, and leave() closes screens and restores 427×240 after every test. Each
 * test works at coordinates of its own between 6000 and 6500 on x and z. Tests that create plots
 * delete them at the end, and the first test also checks that the deleted plot is gone from
 * world/whiteout-zones.json. Region corners, plot corners and POIs are all set from where the
 * player stands, so each tp must come right before its click.
 */
package dev.whiteout.plot;

import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Plot tools as a creative player runs them from /whiteout plots, and the spruce stamp. */
class PlotJobsTest {
    /** In creative with a window tall enough for the tools, Plot Tools open on the plots tab. */
    static void open() { Game.run("close", "close", "window 640 400", "gamemode creative", "/whiteout plots"); }

    /** Clears text field i and types the text, as a player does. */
    static void set(int i, String text) {
        // Clicking focuses field i, and 24 backspaces empty a field holding up to 24 characters
        // before the new text is typed.
        Game.run("click " + i);
        for (int n = 0; n < 24; n++) Game.run("press BACKSPACE");
        Game.run("type " + i + " " + text);
    }

    /** A new plot from the plots tab, its corners marked where the player stands; returns the reply. */
    static String plot(String id, String name, String from, String to) {
        Game.run("click + Новый");
        set(0, id);
        set(1, name);
        // Each corner is taken from the player's position, so the tp before each click picks that
        // corner.
        return Game.text("tp " + from, "click Точка 1 = моя позиция", "tp " + to, "click Точка 2 = моя позиция", "click Сохранить");
    }

    /** Marks a region corner (A1, A2, B1, B2) where the player stands, on the regions tab. */
    static void mark(String corner, String at) { Game.run("tp " + at, "click " + corner + " = я"); }

    /** Deletes the listed plot with that button label, from the plots tab. */
    static String delete(String row) { return Game.text("click " + row, "click Удалить", "click Точно?"); }

    @AfterEach
    void leave() { Game.run("close", "close", "window 427 240"); }

    @Test
    void newPlotIsSavedListedRefusedWithABadIdAndDeleted() throws Exception {
        open();
        // Corners x 6000 to 6002, y 64 and z 6000 to 6004 give the 3×1×5 size shown in the list
        // label.
        String out = plot("jd_e1", "JdE1", "6000 64 6000", "6002 64 6004") + Game.text("screen");
        assertTrue(out.contains("Plot Tools: сохранён JdE1") && out.contains("\"JdE1 · 3×1×5\""), out);
        assertTrue(Game.read("world/whiteout-zones.json").contains("\"id\": \"jd_e1\""));
        Game.run("click + Новый");
        set(0, "bad id!");
        // An ID with a space and "!" is refused, and no save reply appears.
        out = Game.text("click Сохранить", "frame", "close");
        assertTrue(out.contains("Plot ID: только a-z, 0-9, _ . - (1–48)") && !out.contains("сохранён"), out);
        // The plot is deleted through its list label; its ID then disappears from the zones file.
        out = delete("JdE1 · 3×1×5") + Game.text("screen");
        assertTrue(out.contains("Plot Tools: плот удалён") && !out.contains("JdE1"), out);
        assertFalse(Game.read("world/whiteout-zones.json").contains("jd_e1"));
    }

    @Test
    void regionsMoveSwapHealApplySyncAndUndo() {
        open();
        // Stone and planks at A's corners give Move and Swap something visible to carry.
        Game.run("setblock 6100 64 6100 minecraft:stone", "setblock 6102 65 6102 minecraft:spruce_planks");
        plot("jd_m", "JdM", "6100 64 6100", "6104 66 6104");
        plot("jd_t", "JdT", "6120 64 6100", "6124 66 6104");
        Game.run("click JdM · 5×3×5", "click Регионы");
        // A spans x 6100 to 6102, y 64 to 65 and z 6100 to 6102, and B has the same shape 10
        // blocks east.
        mark("A1", "6100 64 6100"); mark("A2", "6102 65 6102"); mark("B1", "6110 64 6100"); mark("B2", "6112 65 6102");
        // Move leaves air at A's corner and puts the stone and planks 10 blocks east in B.
        String out = Game.text("click Выполнить Move", "block 6100 64 6100", "block 6110 64 6100", "block 6112 65 6102");
        assertTrue(out.contains("Move Region выполнен\n6100 64 6100: minecraft:air\n6110 64 6100: minecraft:stone\n6112 65 6102: minecraft:spruce_planks"), out);
        // Undo reverts Move together with the Heal Forest Edge that the reply lists with it.
        out = Game.text("click UNDO последнее действие", "block 6100 64 6100", "block 6110 64 6100");
        assertTrue(out.contains("отменено — Move Region + Heal Forest Edge\n6100 64 6100: minecraft:stone\n6110 64 6100: minecraft:air"), out);
        // Swap is undone at once, so the original layout is back for the tools after it.
        out = Game.text("click Swap A ↔ B", "block 6100 64 6100", "block 6110 64 6100", "click UNDO последнее действие");
        assertTrue(out.contains("Swap Regions выполнен\n6100 64 6100: minecraft:air\n6110 64 6100: minecraft:stone"), out);
        assertTrue(Game.text("click Heal Forest Edge A").contains("Plot Tools: Heal Forest Edge — изменено 0 блоков"));
        // Mass Apply copies area A into JdT at its offset of 20 on x, so the stone at 6100 lands
        // at 6120 and the planks at 6102 at 6122.
        out = Game.text("click Mass Apply: область A → остальные", "block 6120 64 6100", "block 6122 65 6102", "block 6123 66 6103");
        assertTrue(out.contains("Mass Apply → 1 плотов\n6120 64 6100: minecraft:stone\n6122 65 6102: minecraft:spruce_planks"), out);
        // After undoing Mass Apply, glass placed at JdM's far corner is synced to 6124 66 6104,
        // the matching corner of JdT.
        out = Game.text("click UNDO последнее действие", "block 6120 64 6100", "setblock 6104 66 6104 minecraft:glass",
                "click Plot Sync: весь master → остальные", "block 6124 66 6104");
        assertTrue(out.contains("6120 64 6100: minecraft:air") && out.contains("Plot Sync → 1 плотов\n6124 66 6104: minecraft:glass"), out);
        Game.run("click Плоты");
        // The selected plot's label carries a leading "> ".
        assertTrue(delete("> JdM · 5×3×5").contains("удалён") && delete("JdT · 5×3×5").contains("удалён"));
    }

    @Test
    void swapKeepsWhatIsPastedWhereABranchReachesTheOtherRegion() {
        open();
        // A spruce trunk stands at x 6502 in A, a branch log reaches x 6503 past A's edge, stone
        // sits at 6500 66 6501, and leaves fill y 66 and 67 at x 6506 in B.
        Game.run("setblock 6502 63 6501 minecraft:grass_block", "setblock 6503 65 6501 minecraft:spruce_log", "setblock 6500 66 6501 minecraft:stone");
        for (int y = 64; y <= 67; y++) Game.run("setblock 6502 " + y + " 6501 minecraft:spruce_log");
        for (int z = 6500; z <= 6502; z++) Game.run("setblock 6506 66 " + z + " minecraft:spruce_leaves", "setblock 6506 67 " + z + " minecraft:spruce_leaves");
        Game.run("click Регионы");
        mark("A1", "6500 64 6500"); mark("A2", "6502 66 6502"); mark("B1", "6506 64 6500"); mark("B2", "6508 66 6502");
        // The stone from 6500 66 6501, shifted 6 blocks east, ends up where the leaves stood at
        // 6506 66 6501.
        String out = Game.text("click Swap A ↔ B", "block 6506 66 6501");
        assertTrue(out.contains("Swap Regions выполнен\n6506 66 6501: minecraft:stone"), out);
    }

    @Test
    void snowAndVegetationNaturalizersChangeTheRegionAndCountIt() {
        open();
        // A 3×3 grass floor at y 64 with short grass on its centre block.
        for (int x = 6200; x <= 6202; x++) for (int z = 6200; z <= 6202; z++) Game.run("setblock " + x + " 64 " + z + " minecraft:grass_block");
        Game.run("setblock 6201 65 6201 minecraft:short_grass", "click Регионы");
        mark("A1", "6200 64 6200"); mark("A2", "6202 66 6202");
        Game.run("click Натурализация", "click Область для одиночного применения: весь выбранный плот");
        // Snow covers the eight bare grass tops and leaves the block with short grass as it is,
        // hence the count of 8.
        String out = Game.text("click Снег · применить сюда", "block 6200 65 6200", "block 6201 65 6201");
        assertTrue(out.contains("Snow Naturalizer: изменено 8 снежных блоков\n6200 65 6200: minecraft:snow[layers=")
                && out.contains("6201 65 6201: minecraft:short_grass"), out);
        set(22, "100");
        out = Game.text("click Vegetation · применить сюда", "block 6201 65 6201");
        assertTrue(out.contains("Vegetation Naturalizer: изменено 1 блоков\n6201 65 6201: minecraft:air"), out);
    }

    @Test
    void heatmapRecordsAWalkDrawsItMeasuresPoiAndClears() throws Exception {
        open();
        plot("jd_e4", "JdE4", "6300 64 6300", "6310 66 6310");
        Game.run("click JdE4 · 11×3×11", "click Анализ");
        assertTrue(Game.text("click Heatmap: START").contains("Player Route Heatmap: запись ВКЛ"));
        // The player is moved to three points with five ticks between them while recording.
        Game.run("tp 6300 64 6300", "tick 5", "tp 6306 64 6300", "tick 5", "tp 6306 64 6306", "tick 5");
        assertTrue(Game.text("click Heatmap: STOP").contains("Player Route Heatmap: запись ВЫКЛ"));
        String file = Game.read("world/whiteout-heatmap.json");
        // The walk crosses seven cells, and each is counted once.
        assertTrue(file.contains("\"gx\": 3153") && file.contains("\"gz\": 3153") && !file.contains("\"count\": 2"), file);
        String out = Game.text("click Обновить Heatmap", "frame");
        assertTrue(out.contains("Heatmap · jd_e4 · samples 7 · запись ВЫКЛ") && out.contains("Heatmap обновлён: 7 отсчётов"), out);
        mark("POI 1", "6300 64 6300"); mark("POI 2", "6306 64 6306");
        out = Game.text("click Посчитать дистанцию POI");
        // The straight-line distance between the POIs is sqrt(6² + 6²) ≈ 8.5, and with no height
        // difference the horizontal distance is the same.
        assertTrue(out.contains("POI: 8.5 бл. по прямой (горизонталь 8.5) · ~10.8 бл. по записанному маршруту"), out);
        assertTrue(Game.text("click Очистить Heatmap").contains("Player Route Heatmap: данные очищены"));
        assertTrue(Game.read("world/whiteout-heatmap.json").contains("\"cells\": []"));
        Game.run("click Плоты");
        assertTrue(delete("> JdE4 · 11×3×11").contains("удалён"));
    }

    @Test
    void placedSpruceStampGrowsASnowySpruce() {
        Game.run("close", "gamemode creative", "give whiteout:spruce_stamp", "setblock 6400 63 6400 minecraft:grass_block");
        // Each slot command is issued until its reply ends with the stamp's ID, so the loop stops
        // at the stamp's slot; the empty body is intended.
        for (int slot = 1; slot <= 9 && !Game.text("slot " + slot).endsWith("whiteout:spruce_stamp"); slot++) { }
        // Using the stamp on grass at y 63 grows the spruce from y 64, with the trunk still
        // present at 88, branch logs at y 71 along x and z, and snow layers on top and on outer
        // leaves.
        String out = Game.text("use block 6400 63 6400", "block 6400 64 6400", "block 6400 88 6400", "block 6401 71 6400",
                "block 6400 71 6399", "block 6401 70 6401", "block 6400 91 6400", "block 6400 80 6403");
        assertTrue(out.contains("6400 64 6400: minecraft:spruce_log[axis=y]") && out.contains("6400 88 6400: minecraft:spruce_log[axis=y]")
                && out.contains("6401 71 6400: minecraft:spruce_log[axis=x]") && out.contains("6400 71 6399: minecraft:spruce_log[axis=z]"), out);
        assertTrue(out.contains("6401 70 6401: minecraft:spruce_leaves[distance=1,persistent=true") && out.contains("6400 91 6400: minecraft:snow[layers=2]")
                && out.contains("6400 80 6403: minecraft:snow[layers=1]"), out);
        // Lower leaves and the first branch logs lost: Heal Forest Edge rebuilds the stamped spruce, undo takes it back.
        for (int y = 67; y <= 76; y++) for (int x = 6395; x <= 6405; x++) for (int z = 6395; z <= 6405; z++)
            if (x != 6400 || z != 6400) Game.run("setblock " + x + " " + y + " " + z + " minecraft:air");
        open();
        Game.run("click Регионы");
        // Region A spans x and z 6397 to 6403 and y 64 to 94, covering the trunk and its cleared
        // lower part.
        mark("A1", "6397 64 6397"); mark("A2", "6403 94 6403");
        // Heal restores the branch log, the leaves beside it and leaves out at x 6396.
        out = Game.text("click Heal Forest Edge A", "block 6401 71 6400", "block 6401 70 6401", "block 6396 71 6400");
        assertTrue(out.contains("6401 71 6400: minecraft:spruce_log[axis=x]") && out.contains("6401 70 6401: minecraft:spruce_leaves")
                && out.contains("6396 71 6400: minecraft:spruce_leaves"), out);
        // Undo removes the healed blocks again, leaving air where they were.
        out = Game.text("click UNDO последнее действие", "block 6401 71 6400", "block 6401 70 6401");
        assertTrue(out.contains("отменено — Heal Forest Edge\n6401 71 6400: minecraft:air\n6401 70 6401: minecraft:air"), out);
    }
}
