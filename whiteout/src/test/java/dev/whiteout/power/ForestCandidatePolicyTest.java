/*
 * Checks two ForestCandidatePolicy rules at the edges of their accepted ranges.
 */
package dev.whiteout.power;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ForestCandidatePolicyTest {
    @Test
    void heightsWithinTwoOf25Or31() {
        // 23 and 27 lie two from 25, and 29 and 33 lie two from 31; 22, 28 and 34 are each three
        // away from both.
        for (int h : new int[] {23, 27, 29, 33}) assertTrue(ForestCandidatePolicy.expectedHeight(h), "height " + h);
        for (int h : new int[] {22, 28, 34}) assertFalse(ForestCandidatePolicy.expectedHeight(h), "height " + h);
    }

    @Test
    void stampEvidenceNeedsSpreadBranchesOrDenseLeaves() {
        // Six with two passes even with a third value of 0; with 64 the third value alone is not
        // enough, and 65 is.
        assertTrue(ForestCandidatePolicy.stampEvidence(6, 2, 0));
        assertFalse(ForestCandidatePolicy.stampEvidence(6, 1, 64));
        assertFalse(ForestCandidatePolicy.stampEvidence(5, 2, 64));
        assertTrue(ForestCandidatePolicy.stampEvidence(3, 1, 65));
        assertFalse(ForestCandidatePolicy.stampEvidence(2, 5, 100));
    }
}
