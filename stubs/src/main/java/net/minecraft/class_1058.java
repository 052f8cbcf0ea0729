// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A sprite of a texture atlas, known by its id. */
public class class_1058 {
    private final class_2960 id;

    public class_1058(class_2960 id) { this.id = id; }

    public class_2960 hostId() { return id; }
}
