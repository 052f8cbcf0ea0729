// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** RegistryEntry: here only the value it holds. */
public record class_6880<T>(T comp_349) { }
