// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** What a feature renderer draws on: the model of the renderer. */
public interface class_3883<S, M> {
    M method_4038();
}
