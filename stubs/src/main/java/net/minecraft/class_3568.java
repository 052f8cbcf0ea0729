// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The light engine; the stand-in computes no light. */
public class class_3568 {
}
