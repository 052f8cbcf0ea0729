/*
 * Pure checks for grid power and quest completion. Power needs every binding, sighting, fuse and
 * generator condition true and neither pending flag set. The quest also needs power, at least one
 * registered fixture, and allVerified.
 */
package dev.whiteout.power;

public final class GridStatePolicy {
    private GridStatePolicy() {}

    public static boolean supplied(boolean panelBound, boolean generatorBound, boolean panelSeen,
                                   boolean generatorSeen, boolean fusePresent, boolean fuseBurnt,
                                   boolean generatorRunning, boolean generatorFueled,
                                   boolean fuseBurnPending, boolean stopPending) {
        return panelBound && generatorBound && panelSeen && generatorSeen
                && fusePresent && !fuseBurnt && generatorRunning && generatorFueled
                && !fuseBurnPending && !stopPending;
    }

    /**
     * With zero registered fixtures this is false even when allVerified is true, so an empty
     * fixture list cannot complete the quest.
     */
    public static boolean questComplete(boolean power, int registeredFixtures, boolean allVerified) {
        return power && registeredFixtures > 0 && allVerified;
    }
}
