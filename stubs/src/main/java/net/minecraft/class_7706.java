// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ItemGroups: keys of the vanilla creative tabs. */
public final class class_7706 {
    public static final class_5321<class_1761> field_40195 = key("building_blocks");
    public static final class_5321<class_1761> field_41060 = key("tools_and_utilities");

    private static class_5321<class_1761> key(String path) { return class_5321.method_29179(class_7924.field_44688, class_2960.method_60655("minecraft", path)); }

    private class_7706() { }
}
