// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public enum class_1934 { field_9215, field_9220, field_9216, field_9219 }
