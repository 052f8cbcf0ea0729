// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A sound to play: id, category, resolved sound file, volume. */
public interface class_1113 {
    class_2960 method_4775();
    class_3419 method_4774();
    class_1111 method_4776();
    float method_4781();

    /** How the volume falls off with distance. */
    enum class_1114 { field_5478, field_5476 }
}
