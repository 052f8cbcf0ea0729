// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** GenerationStep. */
public final class class_2893 {
    /** Feature: the decoration step a feature is placed in. */
    public enum class_2895 { field_13178 }

    private class_2893() { }
}
