package dev.whiteout;

/** Pure campfire wood, ignition, embers and wet-wood rules. Durations are in seconds. */
public final class CampfireFuel {
  /**
   * Wood is counted in seconds of burn time, so CAPACITY caps the stored burn time.
   */
  public static final int CAPACITY = 600;
  public static final int EMBERS_TIME = 45;
  public static final int BRANCHES_REQUIRED = 4;

  public int fuel;
  public int embers;
  public boolean burning;

  public boolean add(int seconds) {
    // All or nothing: wood that would exceed CAPACITY is refused and nothing is added.
    if (seconds <= 0 || fuel + seconds > CAPACITY) return false;
    fuel += seconds;
    // Adding wood while embers remain relights the fire without calling ignite().
    if (embers > 0) { burning = true; embers = 0; }
    return true;
  }

  public boolean ignite() {
    if (burning || fuel <= 0) return false;
    burning = true;
    embers = 0;
    return true;
  }

  public void extinguish() {
    burning = false; embers = 0;
  }

  /** Exposed fire burns faster and cools into embers; wet wood puts the fire out. */
  public void tick(float exposure, boolean wet) {
    if (wet) { extinguish(); return; }
    if (burning) {
      // Burn rate grows with exposure: 1 second of fuel per tick when sheltered, 3 when fully
      // exposed.
      fuel = Math.max(0, fuel - (1 + Math.round(2 * clamp(exposure))));
      if (fuel == 0) { burning = false; embers = EMBERS_TIME; }
    } else if (embers > 0) embers--;
  }

  public void restore(int storedFuel, int storedEmbers, boolean storedBurning) {
    fuel = Math.max(0, Math.min(CAPACITY, storedFuel));
    embers = Math.max(0, Math.min(EMBERS_TIME, storedEmbers));
    // A stored burning flag with no fuel loads as unlit, and a burning fire never keeps embers.
    burning = storedBurning && fuel > 0;
    if (burning) embers = 0;
  }

  /** Flame is compact; embers are felt only as much weaker radiant warmth. */
  public static float warmth(boolean burning, boolean embers, float distance, float exposure) {
    if (!burning && !embers) return 0;
    float wind = clamp(exposure);
    float radius = burning ? 3.8f - 1.3f * wind : 2.0f;
    // Warmth is full within 0.5 blocks, then fades linearly. For example, a calm flame at distance
    // 2.4 gives 1 - 1.9 / 3.8 = 0.5. Embers never exceed 0.28.
    return Math.max(0, 1 - Math.max(0, distance - .5f) / radius) * (burning ? 1 - .4f * wind : .28f);
  }

  private static float clamp(float v) {
    return Float.isFinite(v) ? Math.max(0, Math.min(1, v)) : 0;
  }
}
