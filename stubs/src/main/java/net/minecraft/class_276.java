// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

/** A render target: colour and optional depth texture of a size. */
public abstract class class_276 {
    public int field_1482, field_1481;
    protected GpuTexture color, depth;

    protected class_276(String name, int width, int height, boolean useDepth) {
        field_1482 = width;
        field_1481 = height;
        color = new class_10868(name + " / Color", width, height, false);
        depth = useDepth ? new class_10868(name + " / Depth", width, height, true) : null;
    }

    public GpuTexture method_30277() { return color; }
    public GpuTexture method_30278() { return depth; }

    public void method_1238() {
        color.close();
        if (depth != null) depth.close();
    }
}
