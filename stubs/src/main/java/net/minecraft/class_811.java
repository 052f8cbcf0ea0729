// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** How an item is displayed. */
public enum class_811 {
    field_4319
}
