/*
 * A target is noticed only when it is nearby, its squared horizontal distance is at most 16384
 * (128 squared) and dot is at least 0.995.
 */
package dev.whiteout;

/** Pure watcher-eye range/angle rule. */
public final class EyeRules {
  private EyeRules() {}

  public static boolean noticed(double dot, double horizontalDistanceSq, boolean targetNearby) {
    return targetNearby && horizontalDistanceSq <= 128.0 * 128.0 && dot >= 0.995;
  }
}
