// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public final class class_2902 {
    /** Heightmap kinds; the stand-in answers every kind with the highest non-air block. */
    public enum class_2903 { field_13197, field_13202, field_13203 }
}
