// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The sprites a particle type may use. */
public interface class_4002 {
    class_1058 method_74304();
    class_1058 method_18139(class_5819 random);
}
