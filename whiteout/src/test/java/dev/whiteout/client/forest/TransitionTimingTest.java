/*
 * Unit tests for TransitionTiming. Its cover holds at full opacity until ready frames arrive, then
 * fades; times are in milliseconds, and begin starts a run.
 */
package dev.whiteout.client.forest;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TransitionTimingTest {
    private final TransitionTiming timing = new TransitionTiming();

    @Test
    void holdsUntilReadyForTwoFramesAnd16MsThenFadesOver60Ms() {
        assertEquals(0f, timing.opacity(0, true), "inactive");
        timing.begin(0);
        assertEquals(1f, timing.opacity(10, true));
        assertEquals(1f, timing.opacity(20, true));
        assertEquals(1f, timing.opacity(26, true));
        // The fade started at 26, so 15 of its 60 ms have passed, giving 1 − 15/60 = 0.75. During
        // the fade the ready flag no longer matters, and at 86 (26 + 60) the run ends.
        assertEquals(0.75f, timing.opacity(41, false), 1e-6f);
        assertEquals(0f, timing.opacity(86, false));
        assertFalse(timing.active());
    }

    @Test
    void aNotReadyFrameRestartsTheWait() {
        timing.begin(0);
        timing.opacity(10, true);
        // The not-ready frame at 20 restarts the count, so the wait counts again from 30 and only
        // 15 ms have passed by 45.
        timing.opacity(20, false);
        timing.opacity(30, true);
        timing.opacity(40, true);
        assertEquals(1f, timing.opacity(45, true));
    }

    @Test
    void theHoldLimitDatesTheFadeAndABackwardClockEndsIt() {
        timing.begin(0);
        // Never ready, so the hold is cut off and the fade dated from 1200 ms. At 1230, 30 of 60
        // ms have faded, giving 0.5.
        assertEquals(0.5f, timing.opacity(1230, false), 1e-6f);
        timing.begin(100);
        assertEquals(0f, timing.opacity(50, true));
        assertFalse(timing.active());
    }
}
