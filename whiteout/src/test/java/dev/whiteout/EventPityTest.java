/*
 * Drives EventPity with settings whose pity adds 5 percentage points per miss, capped at 30. The
 * tests that count misses call EventPity.reset first, because the counters persist between calls
 * and are kept per event type index; attempt goes through an EventClock and a Random made by once.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** EventPity: the chance after misses, the miss counters and one attempt on its clock. */
class EventPityTest {
    private static Zone.EventSettings event(float chance, boolean pity) {
        Zone.EventSettings event = new Zone.EventSettings();
        event.chance = chance; event.pityEnabled = pity; event.pityBonusPerMiss = 5; event.pityMaxChance = 30;
        return event;
    }

    /** A random source that hands out one value and fails when asked twice. */
    private static Random once(float value) {
        // Each WAIT below gets once(0f), which would hit if drawn, so a WAIT also shows that no
        // value was drawn.
        return new Random() {
            private boolean used;
            @Override public float nextFloat() { assertFalse(used, "second random value"); used = true; return value; }
        };
    }

    @Test
    void chanceGrowsPerMissUpToTheCapOnlyWithPityAndAnOpenBase() {
        // With base .2, one miss gives .25 and three would give .35 but cap at .3; a base of .5,
        // already above the cap, stays .5.
        assertEquals(.25f, EventPity.chanceAfter(event(.2f, true), 1), 1e-6);
        assertEquals(.3f, EventPity.chanceAfter(event(.2f, true), 3), 1e-6);
        assertEquals(.5f, EventPity.chanceAfter(event(.5f, true), 3), 1e-6);
        assertEquals(.2f, EventPity.chanceAfter(event(.2f, false), 3), 1e-6);
        assertEquals(0f, EventPity.chanceAfter(event(0f, true), 3));
    }

    @Test
    void rollsCountMissesPerTypeAndAHitClearsThem() {
        EventPity.reset();
        Zone.EventSettings event = event(.2f, true);
        // A value equal to the chance misses: .2 against .2, then .25 against .25 after one miss.
        assertFalse(EventPity.roll(event, 4, .2f));
        assertFalse(EventPity.roll(event, 4, .25f));
        assertEquals(2, EventPity.misses(4));
        assertEquals(0, EventPity.misses(3));
        // .29 against .3 after two misses hits, but roll leaves the counter for succeeded to
        // clear.
        assertTrue(EventPity.roll(event, 4, .29f));
        assertEquals(2, EventPity.misses(4));
        EventPity.succeeded(4);
        assertEquals(0, EventPity.misses(4));
        // Rolls without pity or with a zero base never count misses.
        assertFalse(EventPity.roll(event(.2f, false), 4, .9f));
        assertFalse(EventPity.roll(event(0f, true), 4, 0f));
        assertEquals(0, EventPity.misses(4));
        assertThrows(IllegalArgumentException.class, () -> EventPity.misses(10));
    }

    @Test
    void attemptWaitsForItsClockThenMissesOrHits() {
        EventPity.reset();
        Zone.EventSettings event = event(.2f, true);
        event.delay = 1; event.interval = 5; event.repeat = true;
        EventClock clock = new EventClock(event);
        // With delay 1 and interval 5, the first attempt comes on the twentieth call and the next
        // on the hundredth after it.
        for (int i = 0; i < 19; i++) assertEquals(EventPity.Attempt.WAIT, EventPity.attempt(clock, event, 0, once(0f)));
        assertEquals(EventPity.Attempt.MISS, EventPity.attempt(clock, event, 0, once(.9f)));
        assertEquals(1, EventPity.misses(0));
        for (int i = 0; i < 99; i++) assertEquals(EventPity.Attempt.WAIT, EventPity.attempt(clock, event, 0, once(0f)));
        assertEquals(EventPity.Attempt.HIT, EventPity.attempt(clock, event, 0, once(.24f)));
        event.chance = 1f;
        // A chance of 1 hits even with a drawn value of 2.
        assertEquals(EventPity.Attempt.HIT, EventPity.attempt(clock, event, 0, once(2f)));
        event.chance = 0f; event.repeat = false;
        assertEquals(EventPity.Attempt.MISS, EventPity.attempt(clock, event, 0, null));
        assertTrue(clock.finished());
        assertEquals(EventPity.Attempt.WAIT, EventPity.attempt(clock, event, 0, null));
    }
}
