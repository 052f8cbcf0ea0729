/*
 * Sets the timing rules for the starter pull: a marker cycles through a period, and a pull counts
 * only inside a window that narrows and comes earlier as progress rises.
 */
package dev.whiteout.power;

public final class StarterLogic {
    public static final int PULLS = 3;
    private StarterLogic() {}

    public static int period(int progress) {
        // Progress is clamped to 0..2, giving periods of 48, 42 and 36 ticks, with windows
        // [28,39), [25,33) and [22,27).
        return 48 - 6 * Math.max(0, Math.min(2, progress));
    }

    public static int windowStart(int progress) {
        return new int[] { 28, 25, 22 }[Math.max(0, Math.min(2, progress))];
    }

    public static int windowEnd(int progress) {
        return new int[] { 39, 33, 27 }[Math.max(0, Math.min(2, progress))];
    }

    public static int phase(long elapsed, int progress) {
        return Math.floorMod(elapsed, period(progress));
    }

    public static boolean hit(long elapsed, int progress) {
        int phase = phase(elapsed, progress);
        // Example: at progress 1 with elapsed 110, the phase is 110 mod 42 = 26, which lies inside
        // [25,33), so it is a hit. A negative elapsed never hits.
        return elapsed >= 0 && phase >= windowStart(progress) && phase < windowEnd(progress);
    }

    public static int next(int progress, boolean success) {
        return success ? Math.min(PULLS, progress + 1) : Math.max(0, progress - 1);
    }
}
