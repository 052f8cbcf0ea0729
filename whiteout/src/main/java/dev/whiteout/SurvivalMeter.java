/*
 * Tracks cold from 0 to 1 and a stamina pool whose ceiling shrinks as cold rises; each tick call
 * advances both.
 */
package dev.whiteout;

public final class SurvivalMeter {
    public float cold;
    public float stamina = 100f;
    public boolean exhausted;
    private int recovery;

    /**
     * Ranges from 100 with no cold down to 40 at full cold.
     */
    public float capacity() { return 100f - cold * 60f; }

    public boolean canSprint() { return !exhausted && stamina > 0f; }

    public void reset() {
        cold = 0f; stamina = 100f; exhausted = false; recovery = 0;
    }

    public void tick(float exposure, float warmth, boolean sprint, boolean enabled, boolean immune) {
        if (immune) {
            reset();
            return;
        }
        // Exposure 1 adds 0.00025 cold per tick; with neither exposure nor warmth, cold decays by
        // 0.00012.
        cold = Math.max(0f, Math.min(1f, cold + exposure * 0.00025f - warmth * 0.0018f
                - (exposure <= 0f && warmth <= 0f ? 0.00012f : 0f)));
        float capacity = capacity();
        stamina = Math.min(stamina, capacity);
        if (!enabled) {
            stamina = capacity;
            exhausted = false;
            recovery = 0;
            return;
        }
        if (sprint && canSprint()) {
            stamina = Math.max(0f, stamina - 0.30f);
            // Sprinting delays regeneration for 35 ticks, and exhaustion at zero lasts until
            // stamina regains 20% of capacity.
            recovery = 35;
            if (stamina <= 0f) exhausted = true;
        } else if (recovery > 0) {
            recovery--;
        } else {
            stamina = Math.min(capacity, stamina + 0.45f * (1f - cold * 0.65f));
        }
        if (exhausted && stamina >= capacity * 0.20f) exhausted = false;
    }
}
