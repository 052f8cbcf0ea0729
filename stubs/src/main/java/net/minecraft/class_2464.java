// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BlockRenderType. */
public enum class_2464 { field_11455, field_11458 }
