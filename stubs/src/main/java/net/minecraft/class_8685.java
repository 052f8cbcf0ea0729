// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A player's skin textures (the stand-in knows the texture id only). */
public record class_8685(class_2960 hostTexture) { }
