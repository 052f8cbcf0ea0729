// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ItemTags. */
public final class class_3489 {
    public static final class_6862<class_1792> field_15539 = class_6862.hostOf(class_7924.field_41197, "logs_that_burn");
    public static final class_6862<class_1792> field_15537 = class_6862.hostOf(class_7924.field_41197, "planks");

    private class_3489() { }
}
