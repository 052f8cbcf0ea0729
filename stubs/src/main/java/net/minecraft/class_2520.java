// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** NbtElement. */
public interface class_2520 {
    class_2520 method_10707();
}
