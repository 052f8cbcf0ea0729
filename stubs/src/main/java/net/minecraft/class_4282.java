// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ChunkRenderDistanceCenterS2CPacket: the chunk the client centres its view on. */
public final class class_4282 implements class_2596<class_2602> {
    private final int chunkX;
    private final int chunkZ;

    public class_4282(int chunkX, int chunkZ) { this.chunkX = chunkX; this.chunkZ = chunkZ; }
}
