package dev.whiteout.power;

public final class ForestCandidatePolicy {
    private ForestCandidatePolicy() {}

    /** Accepts heights within two blocks of 25 or 31. */
    public static boolean expectedHeight(int height) {
        // Accepts 23..27 and 29..33, so 28 is rejected.
        return Math.abs(height - 25) <= 2 || Math.abs(height - 31) <= 2;
    }

    /** Enough branches over at least two levels, or fewer branches backed by dense leaves. */
    public static boolean stampEvidence(int branches, int distinctBranchLevels, int leaves) {
        return (branches >= 6 && distinctBranchLevels >= 2)
                || (branches >= 3 && leaves >= 65);
    }
}
