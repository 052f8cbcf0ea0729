/*
 * Records how often an interaction has been used and the tick of its last use. validate enforces
 * that useCount is 0 exactly when lastTriggerTick is NEVER, and copy and afterUse run validate
 * first, so an inconsistent state throws there.
 */
package dev.whiteout.interaction;

public final class InteractionState {
    public static final long NEVER = -1L;

    public int useCount;            //0 until first use.
    public long lastTriggerTick = NEVER;

    public InteractionState() {
    }

    public InteractionState(int useCount, long lastTriggerTick) {
        this.useCount = useCount;
        this.lastTriggerTick = lastTriggerTick;
    }

    public boolean everUsed() {
        return useCount > 0;
    }

    public InteractionState copy() {
        validate();
        return new InteractionState(useCount, lastTriggerTick);
    }

    /**
     * Returns a new state and leaves this one unchanged. The count saturates at Integer.MAX_VALUE
     * instead of overflowing. For example, (0, NEVER).afterUse(40) gives (1, 40).
     */
    public InteractionState afterUse(long tick) {
        validate();
        if (tick < 0) {
            throw new IllegalArgumentException("Trigger tick must be >= 0");
        }
        int nextCount = useCount == Integer.MAX_VALUE
                ? useCount : useCount + 1;
        return new InteractionState(nextCount, tick);
    }

    public void validate() {
        if (useCount < 0) {
            throw new IllegalArgumentException("useCount must be >= 0");
        }
        if (lastTriggerTick < NEVER) {
            throw new IllegalArgumentException("lastTriggerTick must be >= -1");
        }
        // Rejects, for example, a state with useCount 2 and lastTriggerTick -1, or one with
        // useCount 0 and lastTriggerTick 5.
        if ((useCount == 0) != (lastTriggerTick == NEVER)) {
            throw new IllegalArgumentException(
                    "Inconsistent state: useCount=" + useCount
                            + ", lastTriggerTick=" + lastTriggerTick);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InteractionState state
                && state.useCount == useCount
                && state.lastTriggerTick == lastTriggerTick;
    }

    @Override
    public int hashCode() {
        return 31 * useCount + Long.hashCode(lastTriggerTick);
    }

    @Override
    public String toString() {
        return "InteractionState{useCount=" + useCount
                + ", lastTriggerTick=" + lastTriggerTick + "}";
    }
}
