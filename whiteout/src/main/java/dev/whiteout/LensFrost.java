/*
 * Keeps ice and mist levels for helmet glass, updated each tick from exposure, storm and warmth,
 * each clamped to 0..1 with non-finite input treated as 0. wipe starts a 16-tick window of extra
 * clearing, and reset zeroes everything.
 */
package dev.whiteout;

/** Smoothed frost and mist on the helmet glass. */
public final class LensFrost {
  public float ice;
  public float mist;
  private int wipeTicks;

  public void reset() { ice = mist = 0; wipeTicks = 0; }
  public void wipe() { wipeTicks = 16; }

  /** Called every tick. Ice builds slowly; mist eases toward its target. */
  public void tick(boolean worn, float exposure, float storm, float warmth) {
    exposure = clamp(exposure); storm = clamp(storm); warmth = clamp(warmth);
    if (!worn) { ice = Math.max(0, ice - .016f); mist = Math.max(0, mist - .025f); wipeTicks = 0; return; }
    // Ice is capped at 0.80; with exposure 1, storm 1 and no warmth it grows 0.00028 per tick,
    // while zero exposure removes 0.0018 per tick.
    ice = Math.max(0, Math.min(0.80f, ice + exposure * (.00011f + .00017f * storm)
        - (1 - exposure) * .0018f - warmth * .004f));
    float target = exposure * (.18f + .32f * storm) * (1 - warmth);
    // Mist moves 1.5% of the remaining gap toward its target each tick.
    mist += (target - mist) * .015f;
    if (wipeTicks > 0) { wipeTicks--; ice = Math.max(0, ice - .055f); mist = Math.max(0, mist - .045f); }
  }

  private static float clamp(float value) {
    return Float.isFinite(value) ? Math.max(0, Math.min(1, value)) : 0;
  }
}
