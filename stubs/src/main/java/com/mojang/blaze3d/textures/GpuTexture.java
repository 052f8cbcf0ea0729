// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    protected final String label;
    protected final int width, height;

    protected GpuTexture(String label, int width, int height) { this.label = label; this.width = width; this.height = height; }

    public abstract void close();
}
