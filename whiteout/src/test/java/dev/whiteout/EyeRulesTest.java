/*
 * Pins noticed's limits: 0.995 passes and 0.994 fails, squared range stops at exactly 128², and
 * without a target nothing is noticed.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EyeRulesTest {
    @Test
    void noticedOnlyInsideTheConeRangeAndWithATarget() {
        assertTrue(EyeRules.noticed(0.995, 128.0 * 128.0, true));
        assertFalse(EyeRules.noticed(0.994, 100, true));
        assertFalse(EyeRules.noticed(1.0, Math.nextUp(128.0 * 128.0), true));
        assertFalse(EyeRules.noticed(1.0, 0, false));
    }
}
