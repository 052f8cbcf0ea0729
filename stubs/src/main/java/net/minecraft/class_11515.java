// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The layer a block's terrain is drawn in. */
public enum class_11515 {
    field_60925, field_60926
}
