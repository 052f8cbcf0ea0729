// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Allocates the frame's transient render resources. */
public interface class_9922 {
    class_9922 HOST = new class_9922() { };
}
