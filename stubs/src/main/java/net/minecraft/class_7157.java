// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** CommandRegistryAccess: handed to command registration callbacks; the mod reads nothing from it. */
public interface class_7157 { }
