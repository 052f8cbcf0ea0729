/*
 * Checks GridStatePolicy's supply rule, where any single flag out of place cuts supply, and its
 * quest rule.
 */
package dev.whiteout.power;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GridStatePolicyTest {
    // Flags in supplied order; fuseBurnt, fuseBurnPending and stopPending must be false.
    private static boolean supplied(int flipped) {
        boolean[] f = {true, true, true, true, true, false, true, true, false, false};
        if (flipped >= 0) f[flipped] = !f[flipped];
        return GridStatePolicy.supplied(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]);
    }

    @Test
    void supplyNeedsEveryFlagAndNoPendingCut() {
        assertTrue(supplied(-1));
        // Each of the ten flags, flipped alone, cuts supply.
        for (int i = 0; i < 10; i++) assertFalse(supplied(i), "flag " + i);
    }

    @Test
    void questNeedsPowerAndAtLeastOneVerifiedFixture() {
        // The quest needs the first flag, a count of at least 1 and the third flag; each failing
        // line breaks exactly one of them.
        assertTrue(GridStatePolicy.questComplete(true, 1, true));
        assertFalse(GridStatePolicy.questComplete(true, 0, true));
        assertFalse(GridStatePolicy.questComplete(false, 1, true));
        assertFalse(GridStatePolicy.questComplete(true, 1, false));
    }
}
