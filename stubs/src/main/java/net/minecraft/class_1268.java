// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Hand. */
public enum class_1268 { field_5808, field_5810 }
