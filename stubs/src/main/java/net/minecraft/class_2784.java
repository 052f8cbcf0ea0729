// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public class class_2784 {
    private final double radius = 29_999_984;

    public boolean method_11966(class_238 box) { return box.field_1320 > -radius && box.field_1323 < radius && box.field_1324 > -radius && box.field_1321 < radius; }
    public boolean hostContains(class_2338 p) { return Math.abs(p.method_10263()) < radius && Math.abs(p.method_10260()) < radius; }
}
