// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ResourceType. */
public enum class_3264 { field_14188 }
