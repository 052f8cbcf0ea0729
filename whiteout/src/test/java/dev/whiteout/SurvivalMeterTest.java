/*
 * Checks SurvivalMeter's per-tick update by setting its public cold, stamina and exhausted fields,
 * calling tick and reading the fields back; the five tick arguments act here as exposure, warmth,
 * sprint, an on/off switch and immunity. Within a test method each tick builds on the state the
 * previous tick left.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SurvivalMeterTest {
    private final SurvivalMeter meter = new SurvivalMeter();

    @Test
    void coldFollowsExposureAndWarmthAndCapacityTrimsStamina() {
        // From zero, one tick at full exposure raises cold by 0.00025.
        meter.tick(1, 0, false, true, false);
        assertEquals(0.00025f, meter.cold, 1e-7f);
        meter.tick(0, 0, false, true, false);
        assertEquals(0.00013f, meter.cold, 1e-7f, "cold eases slightly with neither exposure nor warmth");
        // Full warmth brings cold from 0.00013 to exactly 0.
        meter.tick(0, 1, false, true, false);
        assertEquals(0f, meter.cold);
        // Cold is capped at 1, so further exposure leaves it there.
        meter.cold = 1f;
        meter.tick(1, 0, false, true, false);
        assertEquals(1f, meter.cold);
        meter.stamina = 10f;
        meter.tick(1, 0, false, true, false);
        // At cold 1 a resting tick regains 0.45 × 0.35 instead of the full 0.45.
        assertEquals(10f + 0.45f * 0.35f, meter.stamina, 1e-4f, "regen shrinks with cold");
        meter.stamina = 100f;
        // Sprinting at full cold first cuts stamina 100 to the capacity of 40, then takes the 0.30
        // sprint cost in the same tick.
        meter.tick(1, 0, true, true, false);
        assertEquals(40f - 0.30f, meter.stamina, 1e-4f, "full cold trims stamina to capacity 40 at once");
    }

    @Test
    void sprintExhaustsThenWaits35TicksAndRecoversAtTwentyPercent() {
        meter.stamina = 0.3f;
        // The sprint cost of 0.30 drains 0.3 to exactly 0, which sets exhausted.
        meter.tick(0, 0, true, true, false);
        assertEquals(0f, meter.stamina);
        assertTrue(meter.exhausted);
        assertFalse(meter.canSprint());
        // Sprint held while exhausted neither drains nor restarts the wait.
        for (int i = 0; i < 35; i++) meter.tick(0, 0, true, true, false);
        assertEquals(0f, meter.stamina);
        // After the 35-tick wait, stamina regains 0.45 a tick at zero cold: 44 × 0.45 = 19.8,
        // still under the 20 needed to lift exhaustion.
        for (int i = 0; i < 44; i++) meter.tick(0, 0, true, true, false);
        assertEquals(19.8f, meter.stamina, 1e-3f);
        assertTrue(meter.exhausted);
        // This tick reaches 20.25, which is past 20, so exhausted clears and the held sprint
        // drains again on the next tick.
        meter.tick(0, 0, true, true, false);
        assertFalse(meter.exhausted);
        meter.tick(0, 0, true, true, false);
        assertEquals(20.25f - 0.30f, meter.stamina, 1e-3f);
    }

    @Test
    void disabledRefillsAndImmuneResets() {
        meter.stamina = 5f;
        meter.exhausted = true;
        // With the fourth argument false, stamina refills to 100 and exhaustion clears even while
        // sprinting.
        meter.tick(0, 0, true, false, false);
        assertEquals(100f, meter.stamina);
        assertFalse(meter.exhausted);
        meter.cold = 0.5f;
        meter.stamina = 3f;
        meter.exhausted = true;
        // Immunity wipes cold and refills stamina even at full exposure while sprinting.
        meter.tick(1, 0, true, true, true);
        assertEquals(0f, meter.cold);
        assertEquals(100f, meter.stamina);
        assertFalse(meter.exhausted);
    }
}
