// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 method_43047() { return new Impl(new Random()); }
    int method_43048(int bound);
    boolean method_43056();
    double method_43058();
    float method_43057();
    default int method_39332(int min, int max) { return min >= max ? min : min + method_43048(max - min + 1); }

    record Impl(Random r) implements class_5819 {
        public int method_43048(int bound) { return r.nextInt(bound); }
        public boolean method_43056() { return r.nextBoolean(); }
        public double method_43058() { return r.nextDouble(); }
        public float method_43057() { return r.nextFloat(); }
    }
}
