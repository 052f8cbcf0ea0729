/*
 * Gives the seconds elapsed since this class was initialized, measured with System.nanoTime, as a
 * float.
 */
package dev.whiteout.client;

public final class StormClock {
    private static final long START_NANOS = System.nanoTime();

    private StormClock() {
    }

    public static float seconds() {
        return (System.nanoTime() - START_NANOS) * 0.000000001f;
    }
}
