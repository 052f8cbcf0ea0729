// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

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

    /** Host: the GL framebuffer of this target (0 without a GL context). */
    public int hostFramebuffer() {
        return color instanceof class_10868 gl ? gl.method_68426(((class_10865) RenderSystem.getDevice()).method_68401(), depth) : 0;
    }

    /** Host: binds this target for drawing and clears it to a colour and the far depth, as a frame of the world starts. */
    public void hostClear(Vector4f rgba) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, hostFramebuffer());
        GL11.glViewport(0, 0, field_1482, field_1481);
        GL11.glDepthMask(true);
        GL11.glClearColor(rgba.x, rgba.y, rgba.z, 1f);
        GL11.glClearDepth(1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    public void method_1238() {
        color.close();
        if (depth != null) depth.close();
    }
}
