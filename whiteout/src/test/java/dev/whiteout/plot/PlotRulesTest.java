/*
 * Checks plot rules in two ways: direct calls on PlotRegion, Plot and the PlotTools settings
 * classes, whose validate methods must throw IllegalArgumentException for bad values, and scripted
 * runs through Game that click the tool screens, mark points and read back block states and chat.
 * The scripted tests share the helpers open, mark, set, plot and delete imported from
 * PlotJobsTest. Each world test builds at its own coordinates, near x 7000, 7100 or 7200, so block
 * edits from one test do not land in another's area.
 */
package dev.whiteout.plot;

import static dev.whiteout.plot.PlotJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.Game;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlotRulesTest {
    /**
     * Two closes and a fixed window size return the UI to one known state after every test, so the
     * next test's clicks find the same screens.
     */
    @AfterEach
    void leave() { Game.run("close", "close", "window 427 240"); }

    @Test
    void regionsCountBothEndsAndRefuseOverflow() {
        // Corners may be given in any order: x runs 2..5 and y 64..70, both ends counted, so 4 and
        // 7; z runs -1..1, so 3; volume is 4 × 7 × 3 = 84, and min takes the smallest value on
        // each axis.
        PlotRegion r = new PlotRegion("minecraft:overworld", new class_2338(5, 70, -1), new class_2338(2, 64, 1));
        assertEquals(4, r.sizeX());
        assertEquals(7, r.sizeY());
        assertEquals(84, r.volume());
        assertEquals(new class_2338(2, 64, -1), r.min());
        assertTrue(r.sameSize(r.translated(10, 0, -3)));
        // This region is 4 × 7 × 4, differing only in z, while a translated copy keeps the size.
        assertFalse(r.sameSize(new PlotRegion("minecraft:overworld", new class_2338(0, 0, 0), new class_2338(3, 6, 3))));
        // Moving x by Integer.MAX_VALUE from x 5 goes past the int range, and translated must
        // throw rather than wrap.
        assertThrows(ArithmeticException.class, () -> r.translated(Integer.MAX_VALUE, 0, 0));
        // The corner fields can be written directly; a span from MIN_VALUE to MAX_VALUE holds more
        // cells than an int can count, so validate must refuse it.
        r.x1 = Integer.MIN_VALUE; r.x2 = Integer.MAX_VALUE;
        assertThrows(IllegalArgumentException.class, r::validate);
        PlotRegion blank = new PlotRegion();
        blank.dimension = " ";
        assertThrows(IllegalArgumentException.class, blank::validate);
    }

    @Test
    void plotIdsNamesDimensionsAndHeightAreChecked() {
        Plot p = new Plot();
        // This id mixes lower-case letters, a digit, a dot, an underscore and a hyphen, and y2 383
        // still passes, while 384 fails below.
        p.id = "north.row_2-b"; p.y2 = 383;
        p.validate();
        // Upper case, a space, an empty id and 49 characters all give the same message; the id is
        // passed as the assertion message to show which case failed.
        for (String id : new String[] {"Plot", "a b", "", "x".repeat(49)}) {
            p.id = id;
            assertEquals("Plot ID: только a-z, 0-9, _ . - (1–48)", assertThrows(IllegalArgumentException.class, p::validate).getMessage(), id);
        }
        p.id = "ok"; p.name = "x".repeat(65);
        assertThrows(IllegalArgumentException.class, p::validate);
        // A dimension without a namespace is rejected with its own message.
        p.name = "Ok"; p.dimension = "overworld";
        assertEquals("Неверное измерение плота", assertThrows(IllegalArgumentException.class, p::validate).getMessage());
        p.dimension = "minecraft:overworld"; p.y2 = 384;
        assertEquals("Plot Tools: слишком большая высота области", assertThrows(IllegalArgumentException.class, p::validate).getMessage());
        PlotTools.SnowSettings snow = new PlotTools.SnowSettings();
        snow.patchSize = 1;
        assertEquals("Размер пятен: 2–64", assertThrows(IllegalArgumentException.class, snow::validate).getMessage());
        PlotTools.VegetationSettings veg = new PlotTools.VegetationSettings();
        veg.groundAddPercent = 31;
        assertThrows(IllegalArgumentException.class, veg::validate);
    }

    @Test
    void undoRestoresOnlyTheLastDoneActionOnce() {
        open();
        // The stone at A1's cell makes each move, swap and undo visible as a block change.
        Game.run("setblock 7000 64 7000 minecraft:stone", "click Регионы");
        mark("A1", "7000 64 7000"); mark("A2", "7001 64 7000"); mark("B1", "7010 64 7000"); mark("B2", "7011 64 7000");
        // Move carries the stone from 7000 to 7010 and Swap brings it back, so the undo expected
        // below reverts only the Swap, with Heal Forest Edge undone in the same step.
        Game.run("click Выполнить Move", "click Swap A ↔ B");
        String out = Game.text("click UNDO последнее действие", "block 7000 64 7000", "block 7010 64 7000");
        assertTrue(out.contains("отменено — Swap Regions + Heal Forest Edge\n7000 64 7000: minecraft:air\n7010 64 7000: minecraft:stone"), out);
        // B becomes three blocks wide while A stays two, so the next Swap is refused.
        mark("B2", "7012 64 7000");
        // The first undo finds nothing because undo was already spent; the refused Swap records
        // nothing, so the second undo finds nothing too.
        out = Game.text("click UNDO последнее действие", "click Swap A ↔ B", "click UNDO последнее действие", "block 7010 64 7000");
        assertTrue(out.contains("Whiteout: Нет последнего действия для отмены.") && out.contains("Whiteout: Для Swap области должны быть одинакового размера."), out);
        assertTrue(out.endsWith("Whiteout: Нет последнего действия для отмены.\n7010 64 7000: minecraft:stone"), out);
        // B is now the same size as A but shares x 7001 with it, so Swap must refuse the overlap.
        mark("B1", "7001 64 7000"); mark("B2", "7002 64 7000");
        assertTrue(Game.text("click Swap A ↔ B").contains("Whiteout: Swap Regions: области не должны пересекаться."));
    }

    @Test
    void snowPlannerSparesPathsAndBuildsButReshapesSnowAlreadyThere() {
        open();
        // A row of grass, path, bare planks and planks already carrying snow, so each kind of
        // ground gets its own result.
        Game.run("setblock 7100 64 7100 minecraft:grass_block", "setblock 7101 64 7100 minecraft:dirt_path", "setblock 7102 64 7100 minecraft:spruce_planks",
                "setblock 7103 64 7100 minecraft:spruce_planks", "setblock 7103 65 7100 minecraft:snow", "click Регионы");
        mark("A1", "7100 64 7100"); mark("A2", "7103 66 7100");
        Game.run("click Натурализация", "click Область для одиночного применения: весь выбранный плот");
        set(9, "5"); set(10, "0"); set(12, "0");
        // Two blocks change: grass gets new five-layer snow and the old snow is reshaped to five
        // layers; the cells above the path and the bare planks stay air.
        String out = Game.text("click Снег · применить сюда", "block 7100 65 7100", "block 7101 65 7100", "block 7102 65 7100", "block 7103 65 7100");
        assertTrue(out.contains("Snow Naturalizer: изменено 2 снежных блоков\n7100 65 7100: minecraft:snow[layers=5]\n7101 65 7100: minecraft:air\n"
                + "7102 65 7100: minecraft:air\n7103 65 7100: minecraft:snow[layers=5]"), out);
    }

    @Test
    void heatmapLinksShortStepsOnlyAndRoutesOverRecordedCells() {
        open();
        // The corners span x 7200..7240, y 64..66 and z 7200..7204, which gives the 41×3×5 label
        // clicked next.
        plot("jd_hm", "JdHm", "7200 64 7200", "7240 66 7204");
        Game.run("click JdHm · 41×3×5", "click Анализ", "click Очистить Heatmap", "click Heatmap: START");
        // A jump of 20 cells marks only where it lands.
        Game.run("tp 7200 64 7200", "tick 5", "tp 7240 64 7200", "tick 5");
        mark("POI 1", "7200 64 7200"); mark("POI 2", "7240 64 7200");
        // With no linked cells between the points, only the straight 40-block distance is
        // reported.
        assertTrue(Game.text("click Посчитать дистанцию POI").contains("POI: 40.0 бл. по прямой (горизонталь 40.0) · Heatmap-маршрута между точками пока нет"));
        // Leaving the plot forgets the last cell; steps of 8 cells are drawn as lines, each cell counted once.
        Game.run("tp 7260 64 7200", "tick 5", "tp 7232 64 7200", "tick 5", "tp 7216 64 7200", "tick 5", "tp 7200 64 7200", "tick 5", "click Heatmap: STOP");
        // Between these points dx is 32 and dz is 9, so the horizontal distance is √1105 ≈ 33.2;
        // the 2-block rise makes it √1109 ≈ 33.3, while the route is about 32 along the recorded
        // cells at z 7200.
        mark("POI 1", "7200 64 7209"); mark("POI 2", "7232 66 7200");
        String out = Game.text("click Посчитать дистанцию POI", "click Обновить Heatmap", "frame");
        assertTrue(out.contains("POI: 33.3 бл. по прямой (горизонталь 33.2) · ~32.0 бл. по записанному маршруту"), out);
        assertTrue(out.contains("Heatmap · jd_hm · samples 19 · запись ВЫКЛ"), out);
        // Clearing the heatmap and deleting the plot leaves no data for later tests.
        Game.run("click Очистить Heatmap", "click Плоты");
        assertTrue(delete("JdHm · 41×3×5").contains("удалён"));
    }
}
