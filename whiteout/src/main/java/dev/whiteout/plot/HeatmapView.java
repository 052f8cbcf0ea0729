/*
 * Mutable holder with public fields. A new instance starts with an empty plotId, a grid of 2,
 * zeros elsewhere and an empty cell list. The class computes nothing, so gridWidth, maxCount and
 * totalSamples match cells only as far as the code that fills them keeps them in step.
 */
package dev.whiteout.plot;

import java.util.ArrayList;
import java.util.List;

/** Last received heatmap snapshot of a plot. */
public final class HeatmapView {
    public static final class Cell {
        public int x, z, count;
        public Cell() {}
        public Cell(int x, int z, int count) {
            this.x = x;
            this.z = z;
            this.count = count;
        }
    }

    public String plotId = "";
    public int minX;
    public int minZ;
    public int sizeX;
    public int sizeZ;
    public int grid = 2;
    public int gridWidth;
    public int gridHeight;
    public int maxCount;
    public int totalSamples;
    public boolean recording;
    public List<Cell> cells = new ArrayList<>();
}
