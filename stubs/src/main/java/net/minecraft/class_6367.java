// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A plain render target of a fixed size. */
public class class_6367 extends class_276 {
    public class_6367(String name, int width, int height, boolean useDepth) { super(name, width, height, useDepth); }
}
