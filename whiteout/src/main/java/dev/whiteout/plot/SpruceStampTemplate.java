package dev.whiteout.plot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Geometry of the snowy spruce that SpruceStampBlock stamps and ForestStampRepair rebuilds. Each
 * row is an {x, y, z} offset from the trunk base. The trunk is 25 logs tall (relative y 0 to 24);
 * rows below y 5 are the part that ForestStampRepair never stretches.
 */
public final class SpruceStampTemplate {
    static final int TRUNK = 25;
    static final int TOP = 26;
    static final int[][] LOG_Y;
    static final int[][] LOG_X;
    static final int[][] LOG_Z;
    static final int[][] LEAVES;
    static final int[][] SNOW_1;
    static final int[][] SNOW_2;

    static {
        List<int[]> logY = new ArrayList<>(), logX = new ArrayList<>(), logZ = new ArrayList<>();
        Set<String> wood = new HashSet<>();
        for (int y = 0; y < TRUNK; y++) { logY.add(new int[] {0, y, 0}); wood.add(0 + "," + y + ",0"); }
        // Branch logs reach out in the four directions at four levels.
        for (int y = 7; y <= 19; y += 4) for (int d = 1; d <= 2; d++) for (int s : new int[] {-1, 1}) {
            logX.add(new int[] {s * d, y, 0}); wood.add(s * d + "," + y + ",0");
            logZ.add(new int[] {0, y, s * d}); wood.add("0," + y + "," + s * d);
        }
        // Tiers of four layers: each tier starts wide and narrows, and the tiers narrow upwards.
        List<int[]> leaves = new ArrayList<>();
        int[] topLeaf = new int[11 * 11];
        java.util.Arrays.fill(topLeaf, Integer.MIN_VALUE);
        for (int y = 3; y <= TOP; y++) {
            int r = Math.max(1, (TOP + 1 - y) / 6 + ((y - 3) % 4 == 0 ? 1 : 0));
            if (y >= TRUNK) r = 0;
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                if (x * x + z * z > r * r + r || wood.contains(x + "," + y + "," + z)) continue;
                leaves.add(new int[] {x, y, z});
                topLeaf[(x + 5) * 11 + z + 5] = Math.max(topLeaf[(x + 5) * 11 + z + 5], y);
            }
        }
        // Snow lies on top of each leaf column: two layers where the wind leaves more.
        List<int[]> snow1 = new ArrayList<>(), snow2 = new ArrayList<>();
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            int y = topLeaf[(x + 5) * 11 + z + 5];
            if (y == Integer.MIN_VALUE) continue;
            ((x + z) % 2 == 0 ? snow2 : snow1).add(new int[] {x, y + 1, z});
        }
        LOG_Y = logY.toArray(new int[0][]);
        LOG_X = logX.toArray(new int[0][]);
        LOG_Z = logZ.toArray(new int[0][]);
        LEAVES = leaves.toArray(new int[0][]);
        SNOW_1 = snow1.toArray(new int[0][]);
        SNOW_2 = snow2.toArray(new int[0][]);
    }

    private SpruceStampTemplate() {
    }
}
