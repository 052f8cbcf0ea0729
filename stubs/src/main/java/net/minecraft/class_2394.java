// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ParticleEffect: what a world spawns a particle from. */
public interface class_2394 {
    class_2396<?> method_10295();
}
