// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Palette settings for chunk sections; the stand-in's sections need none. */
public final class class_11897 {
    private static final class_11897 ONE = new class_11897();

    public static class_11897 method_74159(class_5455 registries) { return ONE; }
}
