// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A player as the client sees it. */
public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, class_1657 shared) { super(world, shared); }

    public class_8685 method_52814() { return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png")); }
}
