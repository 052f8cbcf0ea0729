/*
 * Checks the timing helpers in StarterLogic: period drops as progress rises within fixed limits,
 * hit tests a half-open window that repeats every period, and next moves progress between 0 and
 * PULLS.
 */
package dev.whiteout.power;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StarterLogicTest {
    @Test
    void periodsFollowClampedProgress() {
        assertEquals(48, StarterLogic.period(-1));
        assertEquals(42, StarterLogic.period(1));
        assertEquals(36, StarterLogic.period(5));
    }

    @Test
    void hitWindowIsHalfOpenRepeatsEachPeriodAndNeverHitsBeforeStart() {
        // At progress 1 the window is [25, 33) of a 42-tick period, so 67 hits again while -17
        // never does.
        assertFalse(StarterLogic.hit(24, 1));
        assertTrue(StarterLogic.hit(25, 1));
        assertTrue(StarterLogic.hit(32, 1));
        assertFalse(StarterLogic.hit(33, 1));
        assertTrue(StarterLogic.hit(42 + 25, 1));
        assertFalse(StarterLogic.hit(25 - 42, 1), "phase 25 but negative elapsed");
        // Progress 3 reuses the progress-2 window [22, 27) of 36.
        assertTrue(StarterLogic.hit(22, 3));
        assertFalse(StarterLogic.hit(27, 3));
    }

    @Test
    void progressStepsWithinZeroAndPulls() {
        // A hit adds one up to PULLS; a miss takes one away but never goes below 0.
        assertEquals(1, StarterLogic.next(0, true));
        assertEquals(StarterLogic.PULLS, StarterLogic.next(StarterLogic.PULLS, true));
        assertEquals(1, StarterLogic.next(2, false));
        assertEquals(0, StarterLogic.next(0, false));
    }
}
