/*
 * Drives one LensFrost through tick and wipe calls, reading and seeding its public ice and mist
 * fields in between, so each assertion depends on the state the earlier calls left behind.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LensFrostTest {
    private final LensFrost lens = new LensFrost();

    @Test
    void iceBuildsWhenExposedMeltsInShelterAndCapsAtEightTenths() {
        // From zero, one tick with exposure 1 adds 0.00011 ice.
        lens.tick(true, 1, 0, 0);
        assertEquals(0.00011f, lens.ice, 1e-7f);
        assertEquals(0.18f * 0.015f, lens.mist, 1e-7f, "mist closes 1.5% of the gap");
        lens.ice = 0.1f;
        // With exposure 0 the ice melts 0.0018 in one tick, and at the 0.8 cap building has no
        // effect.
        lens.tick(true, 0, 0, 0);
        assertEquals(0.1f - 0.0018f, lens.ice, 1e-6f);
        lens.ice = 0.8f;
        lens.tick(true, 1, 1, 0);
        assertEquals(0.8f, lens.ice);
        lens.tick(true, Float.NaN, Float.NaN, 0);
        assertEquals(0.8f - 0.0018f, lens.ice, 1e-6f, "NaN exposure counts as shelter");
    }

    @Test
    void wipeLastsSixteenTicksAndTakingTheHelmetOffCancelsIt() {
        lens.ice = 0.8f;
        // A wipe holds ice at zero for sixteen ticks, and the seventeenth tick builds 0.00028
        // again.
        lens.wipe();
        for (int i = 0; i < 16; i++) lens.tick(true, 1, 1, 0);
        assertEquals(0f, lens.ice);
        lens.tick(true, 1, 1, 0);
        assertEquals(0.00028f, lens.ice, 1e-7f);
        lens.ice = 0.5f;
        lens.mist = 0.5f;
        lens.wipe();
        // A false first argument cancels the wipe: that tick only melts, 0.016 ice and 0.025 mist,
        // and the next true tick builds ice instead of clearing it.
        lens.tick(false, 1, 1, 0);
        assertEquals(0.5f - 0.016f, lens.ice, 1e-6f);
        assertEquals(0.5f - 0.025f, lens.mist, 1e-6f);
        lens.tick(true, 1, 1, 0);
        assertEquals(0.5f - 0.016f + 0.00028f, lens.ice, 1e-6f);
    }
}
