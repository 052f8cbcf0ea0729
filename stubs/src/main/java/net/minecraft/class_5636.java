// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** What the camera is submerged in. */
public enum class_5636 {
    field_27885, field_27886, field_27887, field_27888
}
