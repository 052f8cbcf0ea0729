/*
 * Describes an axis-aligned block box in one dimension, given by two corners stored as passed. The
 * min and max accessors order them, and sizes count both end blocks. Size and volume math uses
 * exact arithmetic, and validate turns overflow into IllegalArgumentException.
 */
package dev.whiteout.plot;

import net.minecraft.class_2338;

public final class PlotRegion {
    public String dimension = "minecraft:overworld";
    /**
     * The corners may be in any order; every derived value goes through min and max.
     */
    public int x1, y1, z1, x2, y2, z2;

    public PlotRegion() {}

    public PlotRegion(String dimension, class_2338 a, class_2338 b) {
        this.dimension = dimension;
        x1 = a.method_10263(); y1 = a.method_10264(); z1 = a.method_10260();
        x2 = b.method_10263(); y2 = b.method_10264(); z2 = b.method_10260();
    }

    public int minX() { return Math.min(x1, x2); }
    public int maxX() { return Math.max(x1, x2); }
    public int minY() { return Math.min(y1, y2); }
    public int maxY() { return Math.max(y1, y2); }
    public int minZ() { return Math.min(z1, z2); }
    public int maxZ() { return Math.max(z1, z2); }

    public int sizeX() { return span(minX(), maxX()); }
    public int sizeY() { return span(minY(), maxY()); }
    public int sizeZ() { return span(minZ(), maxZ()); }

    /**
     * The result is widened to long first, so only a product beyond the long range throws.
     */
    public long volume() { return Math.multiplyExact(Math.multiplyExact((long) sizeX(), sizeY()), sizeZ()); }
    public class_2338 min() { return new class_2338(minX(), minY(), minZ()); }
    public class_2338 max() { return new class_2338(maxX(), maxY(), maxZ()); }

    public void validate() {
        if (dimension == null || dimension.isBlank()) throw new IllegalArgumentException("Не задано измерение");
        try {
            volume();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Некорректный размер области", e);
        }
    }

    public boolean sameSize(PlotRegion r) {
        return r != null && sizeX() == r.sizeX() && sizeY() == r.sizeY() && sizeZ() == r.sizeZ();
    }

    /**
     * Throws ArithmeticException if any shifted corner leaves the int range.
     */
    public PlotRegion translated(int dx, int dy, int dz) {
        PlotRegion r = new PlotRegion();
        r.dimension = dimension;
        r.x1 = Math.addExact(x1, dx); r.x2 = Math.addExact(x2, dx);
        r.y1 = Math.addExact(y1, dy); r.y2 = Math.addExact(y2, dy);
        r.z1 = Math.addExact(z1, dz); r.z2 = Math.addExact(z2, dz);
        return r;
    }

    private static int span(int min, int max) {
        // The span is inclusive: min=max=5 gives 1, and Integer.MIN_VALUE to Integer.MAX_VALUE
        // gives 2^32, which is rejected.
        long value = (long) max - min + 1L;
        if (value <= 0 || value > Integer.MAX_VALUE) throw new ArithmeticException("region span overflow");
        return (int) value;
    }
}
