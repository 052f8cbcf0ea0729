// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The GL buffer manager of the backend. */
public class class_10869 {
}
