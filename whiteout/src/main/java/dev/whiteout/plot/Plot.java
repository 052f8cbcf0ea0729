/*
 * Stores a block region as two corners in any order, plus an id, a name and a dimension string.
 * Every min, max and size accessor recomputes from the raw corners, so setCorner can move either
 * corner and the bounds follow. Sizes go through span, which throws ArithmeticException on
 * overflow, and validate turns that and the format rules into IllegalArgumentException.
 */
package dev.whiteout.plot;

import java.util.Locale;

import net.minecraft.class_2338;

/** Inclusive block-corner rectangular prism. */
public final class Plot {

    public String id = "plot";
    public String name = "Plot";
    public String dimension = "minecraft:overworld";

    public int x1, y1, z1;
    public int x2, y2, z2;
    public boolean enabled = true;

    /**
     * Every field is a String or a primitive, so the copy shares no mutable state with this plot.
     */
    public Plot copy() {
        Plot p = new Plot();
        p.id = id; p.name = name; p.dimension = dimension;
        p.x1 = x1; p.y1 = y1; p.z1 = z1;
        p.x2 = x2; p.y2 = y2; p.z2 = z2;
        p.enabled = enabled;
        return p;
    }

    public int minX() { return Math.min(x1, x2); }
    public int maxX() { return Math.max(x1, x2); }
    public int minY() { return Math.min(y1, y2); }
    public int maxY() { return Math.max(y1, y2); }
    public int minZ() { return Math.min(z1, z2); }
    public int maxZ() { return Math.max(z1, z2); }

    /**
     * Sizes are inclusive, so two corners on the same block give size 1. For example, x1 = 5 and
     * x2 = 2 give minX 2, maxX 5 and sizeX 5 − 2 + 1 = 4.
     */
    public int sizeX() { return span(minX(), maxX()); }
    public int sizeY() { return span(minY(), maxY()); }
    public int sizeZ() { return span(minZ(), maxZ()); }

    /**
     * The products are exact longs, so an oversized region throws instead of wrapping.
     */
    public long volume() { return Math.multiplyExact(Math.multiplyExact((long) sizeX(), sizeY()), sizeZ()); }

    public class_2338 min() { return new class_2338(minX(), minY(), minZ()); }
    public class_2338 max() { return new class_2338(maxX(), maxY(), maxZ()); }

    public void setCorner(boolean first, class_2338 p) {
        if (first) { x1 = p.method_10263(); y1 = p.method_10264(); z1 = p.method_10260(); }
        else { x2 = p.method_10263(); y2 = p.method_10264(); z2 = p.method_10260(); }
    }

    public void validate() {
        if (id == null || !id.matches("[a-z0-9_.-]{1,48}"))
            throw new IllegalArgumentException("Plot ID: только a-z, 0-9, _ . - (1–48)");
        if (name == null || name.isBlank() || name.length() > 64)
            throw new IllegalArgumentException("Имя плота: 1–64 символа");
        if (dimension == null || !dimension.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Неверное измерение плота");
        // The height limit is checked first. A y range from −64 to 319 spans 384 blocks and
        // passes, while −64 to 320 gives 385 and is rejected. sizeX and sizeZ are called here only
        // to run their overflow check.
        try {
            if (sizeY() > 384)
                throw new IllegalArgumentException("Plot Tools: слишком большая высота области");
            sizeX(); sizeZ();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Plot Tools: некорректный размер области", e);
        }
    }

    private static int span(int min, int max) {
        // The span is computed in long. minX = Integer.MIN_VALUE with maxX = Integer.MAX_VALUE
        // gives 4,294,967,296, which exceeds int and throws.
        long v = max - (long) min + 1;
        if (v <= 0 || v > Integer.MAX_VALUE) throw new ArithmeticException("plot span overflow");
        return (int) v;
    }

    public String sizeLabel() {
        return String.format(Locale.ROOT, "%d×%d×%d", sizeX(), sizeY(), sizeZ());
    }
}
