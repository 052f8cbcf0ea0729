// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.Set;

/** BiomeTags: the tags the mod selects biomes by. */
public final class class_6908 {
    public static final class_6862<class_1959> field_36517 = tag("is_forest");
    public static final class_6862<class_1959> field_36515 = tag("is_taiga");

    private static class_6862<class_1959> tag(String path) {
        return new class_6862<>(class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/biome")), class_2960.method_60655("minecraft", path), Set.of());
    }

    private class_6908() { }
}
