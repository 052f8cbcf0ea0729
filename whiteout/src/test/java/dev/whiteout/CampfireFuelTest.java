/*
 * Exercises CampfireFuel's fuel bookkeeping, burn rate, ember fade, restore clamping and warmth
 * curve, setting and reading its fields directly between calls.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CampfireFuelTest {
    private final CampfireFuel fire = new CampfireFuel();

    @Test
    void woodIsAddedWholeUpToCapacityAndRelightsEmbers() {
        assertFalse(fire.add(0));
        assertFalse(fire.ignite(), "no fuel, no fire");
        // Wood is accepted only whole: CAPACITY - 1 fits, 2 more would overflow and are refused
        // with the fuel unchanged, and then 1 more fills it exactly.
        assertTrue(fire.add(CampfireFuel.CAPACITY - 1));
        assertFalse(fire.add(2));
        assertEquals(CampfireFuel.CAPACITY - 1, fire.fuel);
        assertTrue(fire.add(1));
        assertTrue(fire.ignite());
        assertFalse(fire.ignite());
        // With fuel at zero and embers left, the next add relights the fire and clears the embers.
        fire.extinguish();
        fire.fuel = 0;
        fire.embers = 10;
        fire.add(5);
        assertTrue(fire.burning);
        assertEquals(0, fire.embers);
    }

    @Test
    void burnRateFollowsExposureThenEmbersFadeAndWetWoodDouses() {
        fire.restore(10, 0, true);
        fire.tick(0, false);
        assertEquals(9, fire.fuel);
        // Zero exposure burns 1 per tick; exposure 5 burns 3, the same as full exposure, taking 9
        // to 6.
        fire.tick(5, false);
        assertEquals(6, fire.fuel, "exposure is capped at full: 3 per tick");
        fire.restore(2, 0, true);
        // Burning 3 from 2 fuel puts the fire out and starts the embers at EMBERS_TIME; wet wood
        // then clears them at once.
        fire.tick(1, false);
        assertFalse(fire.burning);
        assertEquals(CampfireFuel.EMBERS_TIME, fire.embers);
        fire.tick(1, false);
        assertEquals(CampfireFuel.EMBERS_TIME - 1, fire.embers);
        fire.tick(0, true);
        assertEquals(0, fire.embers);
    }

    @Test
    void restoreClampsAndNeverLoadsAFireWithoutFuel() {
        fire.restore(9999, 9999, false);
        assertEquals(CampfireFuel.CAPACITY, fire.fuel);
        assertEquals(CampfireFuel.EMBERS_TIME, fire.embers);
        fire.restore(-5, 3, true);
        assertFalse(fire.burning);
        assertEquals(3, fire.embers);
        fire.restore(5, 3, true);
        assertTrue(fire.burning);
        assertEquals(0, fire.embers);
    }

    @Test
    void warmthFadesWithDistanceAndWindAndEmbersStayWeak() {
        // Expected: full warmth at 0.5 blocks, half at 2.4, 0.36 at 1.5 blocks in wind 1, 0.28
        // from embers alone in wind, none at 10.
        assertEquals(0f, CampfireFuel.warmth(false, false, 0, 0));
        assertEquals(1f, CampfireFuel.warmth(true, false, 0.5f, 0), 1e-6f);
        assertEquals(0.5f, CampfireFuel.warmth(true, false, 2.4f, 0), 1e-6f);
        assertEquals(0.6f * (1 - 1f / 2.5f), CampfireFuel.warmth(true, false, 1.5f, 1), 1e-6f);
        assertEquals(0.28f, CampfireFuel.warmth(false, true, 0, 1), 1e-6f);
        assertEquals(0f, CampfireFuel.warmth(true, false, 10, 0));
    }
}
