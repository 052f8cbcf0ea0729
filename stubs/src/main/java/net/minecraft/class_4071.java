// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A loading overlay over the screen (the stand-in never shows one). */
public abstract class class_4071 {
}
