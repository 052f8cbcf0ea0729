/*
 * Checks the pure rules in CircuitRules by starting from one passing set of arguments and changing
 * a single one at a time, so each assertion shows which input decides the result.
 */
package dev.whiteout.power;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CircuitRulesTest {
    // Flags in hasPower order; the sixth (fuseBurnt) is the one that must be false.
    private static boolean power(int flipped, int fuel) {
        boolean[] f = {true, true, true, true, true, false, true};
        if (flipped >= 0) f[flipped] = !f[flipped];
        return CircuitRules.hasPower(f[0], f[1], f[2], f[3], f[4], f[5], f[6], fuel);
    }

    @Test
    void powerNeedsEveryPartAndFuel() {
        assertTrue(power(-1, 1));
        assertFalse(power(-1, 0));
        // Flipping any one of the seven flags removes power, even with fuel 1.
        for (int i = 0; i < 7; i++) assertFalse(power(i, 1), "flag " + i);
    }

    @Test
    void outageTripsOnEntryAndRearmsOnlyAfterLeaving() {
        // entered is true only for this combination; each following line changes exactly one
        // argument.
        assertTrue(CircuitRules.entered(true, false, true, true));
        assertFalse(CircuitRules.entered(false, false, true, true));
        assertFalse(CircuitRules.entered(true, true, true, true));
        assertFalse(CircuitRules.entered(true, false, false, true));
        assertFalse(CircuitRules.entered(true, false, true, false));
        // rearm is true only with the first flag set and the other two clear.
        assertTrue(CircuitRules.rearm(true, false, false));
        assertFalse(CircuitRules.rearm(false, false, false));
        assertFalse(CircuitRules.rearm(true, true, false));
        assertFalse(CircuitRules.rearm(true, false, true));
    }
}
