// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.List;

/** VoxelShape: a list of boxes in block units (0..1). */
public final class class_265 {
    static final class_265 EMPTY = new class_265(List.of());
    static final class_265 FULL = new class_265(List.of(new double[] {0, 0, 0, 1, 1, 1}));
    private final List<double[]> boxes;

    class_265(List<double[]> boxes) { this.boxes = boxes; }

    public boolean method_1110() { return boxes.isEmpty(); }

    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] b : boxes) max = Math.max(max, b[3 + axis.ordinal()]);
        return max;
    }

    boolean hostFullCube() {
        for (double[] b : boxes) if (b[0] <= 0 && b[1] <= 0 && b[2] <= 0 && b[3] >= 1 && b[4] >= 1 && b[5] >= 1) return true;
        return false;
    }

    /** Whether one box covers the whole face on this side of the block. */
    boolean hostCoversFace(class_2350 side) {
        int a = side.method_10166().ordinal(), u = (a + 1) % 3, v = (a + 2) % 3;
        boolean positive = side.method_10148() + side.method_10164() + side.method_10165() > 0;
        for (double[] b : boxes) {
            boolean atFace = positive ? b[3 + a] >= 1 : b[a] <= 0;
            if (atFace && b[u] <= 0 && b[3 + u] >= 1 && b[v] <= 0 && b[3 + v] >= 1) return true;
        }
        return false;
    }
}
