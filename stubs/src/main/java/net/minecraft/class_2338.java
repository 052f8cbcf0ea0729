// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 {
    protected int x, y, z;

    public class_2338(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10081(class_2338 o) { return method_10069(o.x, o.y, o.z); }
    public class_2338 method_10059(class_2338 o) { return method_10069(-o.x, -o.y, -o.z); }
    /**
     * Always returns a new copy, while the game's immutable position returns itself and only its
     * mutable form makes a copy.
     */
    public class_2338 method_10062() { return new class_2338(x, y, z); }
    public class_2338 method_10084() { return method_10086(1); }
    public class_2338 method_10074() { return method_10087(1); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    public class_2338 method_10095() { return method_10093(class_2350.field_11043); }
    public class_2338 method_10072() { return method_10093(class_2350.field_11035); }
    public class_2338 method_10067() { return method_10093(class_2350.field_11039); }
    public class_2338 method_10078() { return method_10093(class_2350.field_11034); }
    public class_2338 method_10093(class_2350 d) { return method_10069(d.method_10148(), d.method_10164(), d.method_10165()); }
    public long method_10063() { return method_10064(x, y, z); }
    public static long method_10064(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL); }
    public String method_23854() { return x + ", " + y + ", " + z; }
    public class_243 method_46558() { return class_243.method_24953(this); }
    public static class_2338 method_49637(double x, double y, double z) { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static class_2338 method_49638(class_2374 v) { return method_49637(v.method_10216(), v.method_10214(), v.method_10215()); }

    /** Every position of the box between two corners, x fastest, then y, then z. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        // Builds every position up front, each a separate object, whereas the game iterates lazily
        // and hands out one mutable position that it changes at each step.
        List<class_2338> out = new ArrayList<>();
        for (int k = Math.min(a.z, b.z); k <= Math.max(a.z, b.z); k++)
            for (int j = Math.min(a.y, b.y); j <= Math.max(a.y, b.y); j++)
                for (int i = Math.min(a.x, b.x); i <= Math.max(a.x, b.x); i++) out.add(new class_2338(i, j, k));
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339(int x, int y, int z) { super(x, y, z); }
        public class_2339 method_10103(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public class_2339 method_10102(double x, double y, double z) { return method_10103((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public class_2339 method_33098(int y) { this.y = y; return this; }
    }
}
