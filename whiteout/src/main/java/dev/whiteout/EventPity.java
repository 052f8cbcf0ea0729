package dev.whiteout;

import java.util.Arrays;
import java.util.Random;

/** Per-type timed-event retries. Roll results are injected so the ranges stay testable without Minecraft or RNG. */
public final class EventPity {
  private EventPity() {}

  public enum Attempt { WAIT, MISS, HIT }

  private static final int MISS_CAP = 10000;

  private static int index(int type) {
    // Types 0 to 9 map directly onto the ten miss counters.
    if (type < 0 || type >= Zone.EVENT_COUNT) throw new IllegalArgumentException("Тип события");
    return type;
  }

  public static float chanceAfter(Zone.EventSettings event, int misses) {
    float base = event.chance;
    // Pity applies only while the base chance is strictly between 0 and 1.
    if (!event.pityEnabled || misses <= 0 || base <= 0f || base >= 1f) return base;
    // For example, base 0.2 with a 5% bonus per miss after 3 misses gives 0.35. That value is then
    // capped at max(base, pityMaxChance / 100) and at 1.
    double desired = base + misses * (double) event.pityBonusPerMiss / 100.0;
    desired = Math.min(desired, Math.max(base, event.pityMaxChance / 100.0));
    return (float) Math.min(1.0, desired);
  }

  public static float effectiveChance(Zone.EventSettings event, int type) {
    return chanceAfter(event, misses[index(type)]);
  }

  /**
   * Uses exactly one random value. A zero chance never hits; a failed roll raises this type's
   * miss count only when pity is on and the base chance is positive.
   */
  public static boolean roll(Zone.EventSettings event, int type, float uniformRandom) {
    float chance = effectiveChance(event, type);
    if (chance > 0f && uniformRandom < chance) return true;
    // The type was already range-checked by effectiveChance. MISS_CAP stops the counter from
    // growing without bound.
    if (event.pityEnabled && event.chance > 0f && misses[type] < MISS_CAP) misses[type]++;
    return false;
  }

  /** One execution attempt's timing and roll, independent of Minecraft. */
  public static Attempt attempt(EventClock clock, Zone.EventSettings event, int type, Random random) {
    if (!clock.tick()) return Attempt.WAIT;
    // A zero chance is resolved as a miss without drawing a random value.
    if (event.chance <= 0f) { clock.resolve(event, true, false); return Attempt.MISS; }
    // A certain event hits without a roll, and the clock is not resolved here; as with any HIT,
    // the caller must resolve it.
    if (event.chance >= 1f) return Attempt.HIT;

    if (roll(event, type, random.nextFloat())) return Attempt.HIT;
    clock.resolve(event, true, false);
    return Attempt.MISS;
  }

  public static void succeeded(int type) { misses[index(type)] = 0; }
  public static int misses(int type) { return misses[index(type)]; }
  public static void resetType(int type) { misses[index(type)] = 0; }
  public static void reset() { Arrays.fill(misses, 0); }
  /**
   * Counters are static, so all events of one type share a single miss count.
   */
  private static final int[] misses = new int[Zone.EVENT_COUNT];
}
