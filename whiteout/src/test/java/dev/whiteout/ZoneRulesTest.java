/*
 * Covers Zone.validate's range checks and its rewriting of fields, Zone.contains for boxes,
 * spheres, cuts, dimension and the on/off switch, and how ZoneSelection picks one zone among
 * overlapping ones. Each failing case expects an IllegalArgumentException with a fixed message,
 * and then fixes the field it broke so the next check reaches a later rule.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Zone validation, containment and ZoneSelection's choice. */
class ZoneRulesTest {
    private static String error(Zone zone) {
        // Returns the message of the exception that validate is required to throw.
        return assertThrows(IllegalArgumentException.class, zone::validate).getMessage();
    }

    private static Zone sphere(String id, double x, float radius, int priority) {
        Zone zone = new Zone();
        // The z coordinate is left at the Zone default.
        zone.id = id; zone.x = x; zone.y = 64; zone.radius = radius; zone.priority = priority;
        return zone;
    }

    @Test
    void validateChecksRangesLimitsAndRewritesFields() {
        Zone zone = new Zone();
        // The boundary values pass: radius 100 and music equal to MusicCatalog.COUNT. A null
        // exclusions list is replaced with an empty one.
        zone.radius = 100; zone.music = MusicCatalog.COUNT; zone.exclusions = null;
        zone.validate();
        assertEquals(List.of(), zone.exclusions);
        zone.radius = 0;
        assertEquals("Значение вне диапазона 1.0…100.0", error(zone));
        // NaN fails the same range check as 0.
        zone.radius = Float.NaN;
        assertEquals("Значение вне диапазона 1.0…100.0", error(zone));
        zone.radius = 20; zone.music = MusicCatalog.COUNT + 1;
        assertEquals("Некорректные параметры", error(zone));
        zone.music = 0; zone.name = " ";
        assertEquals("Некорректное имя зоны", error(zone));
        // An interval of 4 fails and 5 passes, so the event minimum is 5.
        zone.name = "Z"; zone.event(9).interval = 4;
        assertEquals("Некорректное событие", error(zone));
        zone.event(9).interval = 5; zone.event(9).pityMaxChance = 101;
        assertEquals("Значение вне диапазона 0.0…100.0", error(zone));
        zone.event(9).pityMaxChance = 90; zone.eerieInterval = 601;
        assertEquals("Интервал звуков 5–600 секунд", error(zone));
        zone.eerieInterval = 40;
        // With 33 null cuts the count rule fires, not the null-cut rule.
        zone.exclusions = new ArrayList<>(Arrays.asList(new ZoneCut[33]));
        assertEquals("Не больше 32 вырезов на зону", error(zone));
        zone.exclusions = new ArrayList<>(Arrays.asList((ZoneCut) null));
        assertEquals("Пустой вырез", error(zone));
        zone.exclusions = new ArrayList<>();
        // The corners are given out of order. The centre spans whole blocks from floor(min) to
        // floor(max)+1: x 1..4 gives 2.5, y 64..67 gives 65.5, and z 1..6 gives 3.5.
        zone.cuboid = true; zone.x1 = 3.7; zone.x2 = 1.2; zone.y1 = 64; zone.y2 = 66; zone.z1 = 5; zone.z2 = 1;
        zone.validate();
        assertArrayEquals(new double[] {2.5, 65.5, 3.5}, new double[] {zone.x, zone.y, zone.z});
        zone.x2 = 30_000_000;
        assertEquals("Некорректный угол зоны", error(zone));
    }

    @Test
    void containsFollowsShapeCutsDimensionAndSwitch() {
        Zone box = new Zone();
        box.cuboid = true; box.x1 = 0; box.y1 = 0; box.z1 = 0; box.x2 = 9; box.y2 = 9; box.z2 = 9;
        // A box reaches to the far edge of its last block, so z 9.99 is inside and x 10 is
        // outside.
        assertTrue(box.contains(0, 0, 9.99, "minecraft:overworld"));
        assertFalse(box.contains(10, 5, 5, "minecraft:overworld"));
        assertFalse(box.contains(5, 5, 5, "minecraft:the_nether"));
        ZoneCut cut = new ZoneCut();
        cut.x1 = cut.x2 = 5; cut.z1 = cut.z2 = 5; cut.y1 = cut.y2 = 0;
        // A cut is fullHeight by default, so it removes the whole column whatever its y range.
        box.exclusions.add(cut);
        assertFalse(box.contains(5.5, 8.5, 5.5, "minecraft:overworld"));
        cut.fullHeight = false;
        // Once the cut has a height limit, y 8.5 is above its y 0..0 and counts as inside the zone
        // again.
        assertTrue(box.contains(5.5, 8.5, 5.5, "minecraft:overworld"));
        Zone ball = sphere("b", 0, 20, 0);
        // The sphere boundary is inclusive: distance 20 is inside and 20.01 is outside.
        assertTrue(ball.contains(20, 64, 0, "minecraft:overworld"));
        assertFalse(ball.contains(20.01, 64, 0, "minecraft:overworld"));
        ball.enabled = false;
        assertFalse(ball.contains(0, 64, 0, "minecraft:overworld"));
    }

    @Test
    void selectionTakesPriorityThenSmallerSizeThenLowerId() {
        Zone wide = sphere("a", 0, 50, 1), small = sphere("b", 0, 10, 0), twin = sphere("c", 0, 10, 0);
        String dim = "minecraft:overworld";
        // Higher priority beats size, and null entries in the list are skipped.
        assertSame(wide, ZoneSelection.choose(Arrays.asList(small, null, wide), 0, 64, 0, dim));
        wide.priority = 0;
        assertSame(small, ZoneSelection.choose(List.of(wide, small), 0, 64, 0, dim));
        // Between equal priority and equal size, the lower id "b" wins whichever comes first in
        // the list.
        assertSame(small, ZoneSelection.choose(List.of(twin, small), 0, 64, 0, dim));
        assertSame(small, ZoneSelection.choose(List.of(small, twin), 0, 64, 0, dim));
        assertSame(wide, ZoneSelection.choose(List.of(wide, small), 30, 64, 0, dim));
        assertNull(ZoneSelection.choose(List.of(wide, small), 60, 64, 0, dim));
        // The predicate removes "b" before choosing, which leaves twin as the smaller of twin and
        // wide.
        assertSame(twin, ZoneSelection.chooseMatching(List.of(small, twin, wide), z -> !z.id.equals("b"), 0, 64, 0, dim));
    }
}
