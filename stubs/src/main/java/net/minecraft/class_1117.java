// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A sound ticked every client tick while it plays; stops when done. */
public interface class_1117 extends class_1113 {
    boolean method_4793();
    void method_16896();
}
