// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Biome: the stand-in generates no terrain; biomes appear only as the type of biome tags. */
public final class class_1959 {
    private class_1959() { }
}
