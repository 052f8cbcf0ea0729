// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The player's open container; the stand-in's inventory is shared in-process, so nothing is sent. */
public class class_1703 {
    public void method_7623() { }
}
