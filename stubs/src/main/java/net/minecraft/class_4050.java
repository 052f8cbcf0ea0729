// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public enum class_4050 { field_18076, field_18078, field_18079, field_18081 }
