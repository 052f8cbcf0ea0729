// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A resource reload listener that runs in one step. */
public interface class_4013 {
    void method_14491(class_3300 manager);
}
