// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
