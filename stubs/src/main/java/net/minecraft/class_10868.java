// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import java.util.HashMap;
import java.util.Map;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/** A GL texture: a GL name exists only where a GL context is current (else 0). */
public class class_10868 extends GpuTexture {
    private final boolean depth;
    private int id;
    private final Map<GpuTexture, Integer> framebuffers = new HashMap<>();

    public class_10868(String label, int width, int height, boolean depth) {
        super(label, width, height);
        this.depth = depth;
        if (RenderSystem.hostGl()) {
            id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, depth ? GL30.GL_DEPTH_COMPONENT32F : GL11.GL_RGBA8, width, height, 0,
                    depth ? GL11.GL_DEPTH_COMPONENT : GL11.GL_RGBA, depth ? GL11.GL_FLOAT : GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
            for (int p : new int[] {GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_TEXTURE_MAG_FILTER}) GL11.glTexParameteri(GL11.GL_TEXTURE_2D, p, GL11.GL_NEAREST);
            for (int p : new int[] {GL11.GL_TEXTURE_WRAP_S, GL11.GL_TEXTURE_WRAP_T}) GL11.glTexParameteri(GL11.GL_TEXTURE_2D, p, GL12.GL_CLAMP_TO_EDGE);
        }
    }

    public int method_68427() { return id; }

    /** The framebuffer with this texture as colour and the given depth texture, made once. */
    public int method_68426(class_10869 buffers, GpuTexture depthTexture) {
        return framebuffers.computeIfAbsent(depthTexture, d -> {
            if (!RenderSystem.hostGl()) return 0;
            // Made on the side: the caller's framebuffer bindings are left as they were.
            int read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING), draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            int fbo = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, id, 0);
            if (d instanceof class_10868 gl) GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, gl.id, 0);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw);
            return fbo;
        });
    }

    @Override
    public void close() {
        if (RenderSystem.hostGl()) {
            framebuffers.values().forEach(f -> { if (f != 0) GL30.glDeleteFramebuffers(f); });
            if (id != 0) GL11.glDeleteTextures(id);
        }
        framebuffers.clear();
        id = 0;
    }
}
