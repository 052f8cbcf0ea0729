// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BlockTags. */
public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = class_6862.hostOf(class_7924.field_41254, "logs");
    public static final class_6862<class_2248> field_15503 = class_6862.hostOf(class_7924.field_41254, "leaves");

    private class_3481() { }
}
