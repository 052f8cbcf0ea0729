// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** SoundCategory. */
public enum class_3419 {
    field_15250, field_15253, field_15252, field_15245, field_15256, field_15248
}
