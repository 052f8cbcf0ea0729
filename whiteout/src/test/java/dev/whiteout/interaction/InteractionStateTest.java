/*
 * Checks InteractionState's rule that the use count is zero exactly when the last tick is NEVER,
 * and that afterUse returns a new state. invalid() expects validate, copy and afterUse all to
 * reject a broken state.
 */
package dev.whiteout.interaction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InteractionStateTest {
    private static void invalid(int count, long tick) {
        InteractionState state = new InteractionState(count, tick);
        assertThrows(IllegalArgumentException.class, state::validate, count + "/" + tick);
        assertThrows(IllegalArgumentException.class, state::copy);
        assertThrows(IllegalArgumentException.class, () -> state.afterUse(5));
    }

    @Test
    void countIsZeroExactlyWhenNeverTriggered() {
        new InteractionState().validate();
        new InteractionState(3, 120).validate();
        invalid(0, 120);
        // A count paired with NEVER, a zero count with a real tick, and a tick of -2 are all
        // refused.
        invalid(3, InteractionState.NEVER);
        invalid(-1, InteractionState.NEVER);
        invalid(1, -2);
    }

    @Test
    void afterUseReturnsANewSaturatingStateAndRefusesNegativeTicks() {
        InteractionState fresh = new InteractionState();
        assertEquals(new InteractionState(1, 0), fresh.afterUse(0));
        // afterUse leaves the state it is called on unchanged.
        assertEquals(new InteractionState(), fresh);
        InteractionState max = new InteractionState(Integer.MAX_VALUE, 7);
        // At Integer.MAX_VALUE the count stays put instead of overflowing, while the tick still
        // moves to 9.
        assertEquals(new InteractionState(Integer.MAX_VALUE, 9), max.afterUse(9));
        assertThrows(IllegalArgumentException.class, () -> fresh.afterUse(-1));
    }
}
