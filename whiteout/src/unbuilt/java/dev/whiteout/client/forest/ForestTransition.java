/*
 * Covers the screen with the last captured frame while the client arrives at a Forest Loop
 * destination. A non-crossing transit payload opens a 2.5 s window in which frame blits the main
 * framebuffer into a private texture on each tick. A crossing payload starts TIMING only if a
 * capture is under 300 ms old. While TIMING is active, frame draws that texture over the world at
 * the opacity TIMING gives, which depends on ready. All state is static and tied to one client
 * world; a change of world, or a call to reset, frees the GL objects, and any GL failure turns the
 * feature off until then.
 */
package dev.whiteout.client.forest;

import com.mojang.blaze3d.platform.GlStateManager;

import dev.whiteout.Whiteout;
import dev.whiteout.forest.ForestTransitPayload;

import java.nio.ByteBuffer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2806;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/** Draws a captured frame over the world after a Forest Loop crossing until the destination is ready. */
public final class ForestTransition {
    private static final TransitionTiming TIMING = new TransitionTiming();
    private static class_638 world;
    private static class_243 target;
    /**
     * armedUntil is the time the capture window ends, and capturedAt is the time of the last blit.
     */
    private static long armedUntil, capturedAt;
    private static int fbo, texture, width, height, program, vao;
    /**
     * valid means the texture holds a capture at the current framebuffer size; failed stops all
     * work until reset.
     */
    private static boolean valid;
    private static boolean failed;

    public static void init() { ClientPlayNetworking.registerGlobalReceiver(ForestTransitPayload.ID, (payload, ctx) -> receive(payload)); }

    private static void receive(ForestTransitPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null || failed) return;
        // Payloads for a different world must not reuse another world's capture or timing.
        if (world != client.field_1687) { reset(); world = client.field_1687; }
        long now = class_156.method_658();
        if (!payload.crossing()) { armedUntil = now + 2500L; return; }
        // Only start the cover when a fresh frame was captured just before the crossing.
        if (!valid || now - capturedAt > 300L || client.field_1755 != null) return;
        target = new class_243(payload.x(), payload.y(), payload.z());
        TIMING.begin(now);
    }

    public static void reset() {
        // Deletes only the GL objects that were created and zeroes the handles, so allocate builds
        // fresh ones on next use.
        TIMING.reset(); target = null; world = null; valid = false; capturedAt = armedUntil = 0; failed = false;
        if (fbo != 0) GL30.glDeleteFramebuffers(fbo);
        if (texture != 0) GlStateManager._deleteTexture(texture);
        if (program != 0) GL20.glDeleteProgram(program);
        if (vao != 0) GL30.glDeleteVertexArrays(vao);
        fbo = texture = program = vao = width = height = 0;
    }

    public static void frame(boolean tick) {
        class_310 client = class_310.method_1551();
        if (world != client.field_1687) { reset(); world = client.field_1687; }
        // With no tick, world or player, or with a screen or overlay open, the cover stops and the
        // capture is discarded.
        if (!tick || client.field_1687 == null || client.field_1724 == null || client.field_1755 != null || client.method_18506() != null) {
            TIMING.reset(); valid = false; return;
        }
        long now = class_156.method_658();
        if (failed) return;
        // Outside the armed window, with no cover running, nothing is captured.
        if (!TIMING.active() && now > armedUntil) { valid = false; return; }

        class_276 main = client.method_1522();
        if (main.field_1482 <= 0 || main.field_1481 <= 0) return;
        // A capture of another size no longer matches the framebuffer, so it is dropped along with
        // any cover that uses it.
        if (width != main.field_1482 || height != main.field_1481) { TIMING.reset(); valid = false; }
        // GL state is read before any change and restored in finally, including after the early
        // return from drawing.
        SavedGl state = new SavedGl();
        try {
            allocate(main.field_1482, main.field_1481);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            // While the cover is visible, capture is skipped so the frame from before the crossing
            // stays. Once opacity reaches 0, capturing resumes.
            if (TIMING.active() && valid) {
                float opacity = TIMING.opacity(now, ready(client));
                if (opacity > 0) { draw(main.field_1476, opacity); return; }
            }
            capture(main.field_1476, now);
        } catch (Exception exception) {
            // failed stays set until reset, so a broken driver path is not retried each frame.
            TIMING.reset(); valid = false; failed = true;
            Whiteout.LOG.error("Forest transition image unavailable; using normal world rendering", exception);
        } finally { state.restore(); }
    }

    private static void capture(int main, long now) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
        // Same-size copy of the colour buffer only; NEAREST does no filtering.
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        valid = true; capturedAt = now;
    }

    private static void draw(int main, float opacity) {
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, main);
        GL11.glViewport(0, 0, width, height);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glColorMask(true, true, true, true);
        GL11.glEnable(GL11.GL_BLEND);
        GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
        // Colour blends by the Opacity alpha; destination alpha is kept weighted by one minus it.
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL20.glUseProgram(program);
        GL30.glBindVertexArray(vao);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(texture);
        // Unbinding any sampler on unit 0 lets the texture's own NEAREST parameters apply.
        GL33.glBindSampler(0, 0);
        GL20.glUniform1i(GL20.glGetUniformLocation(program, "Image"), 0);
        GL20.glUniform1f(GL20.glGetUniformLocation(program, "Opacity"), opacity);
        // Three vertices with no vertex buffer; the vertex shader builds a full-screen triangle
        // from gl_VertexID.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
    }

    private static boolean ready(class_310 client) {
        // method_1025 compares against 64, the square of 8, so the player must be within 8 blocks
        // of the target.
        if (target == null || client.field_1724.method_19538().method_1025(target) > 64.0) return false;
        class_2338 pos = client.field_1724.method_24515();
        // Shifting by 4 turns block coordinates into chunk coordinates, e.g. 37 becomes 2 and -1
        // stays -1; the 3x3 chunks around the player must all be present at the requested status.
        int cx = pos.method_10263() >> 4, cz = pos.method_10260() >> 4;
        for (int x = cx - 1; x <= cx + 1; x++) for (int z = cz - 1; z <= cz + 1; z++)
            if (client.field_1687.method_2935().method_2857(x, z, class_2806.field_12803, false) == null) return false;
        // Five blocks under the feet, at the centre and 8 blocks out on each axis, must pass the
        // world renderer's method_40050 check.
        for (int[] p : new int[][]{{0,0},{-8,0},{8,0},{0,-8},{0,8}})
            if (!client.field_1769.method_40050(pos.method_10069(p[0], -1, p[1]))) return false;
        return true;
    }

    private static void allocate(int w, int h) {
        // The program and VAO are built once and kept across size changes; the shaders are deleted
        // after linking whether it succeeds or not.
        if (program == 0) {
            // For vertex IDs 0, 1 and 2, p is (0,0), (2,0) and (0,2), giving clip corners (-1,-1),
            // (3,-1) and (-1,3), which cover the screen; uv runs 0..1 over the visible part.
            int vertex = compile(GL20.GL_VERTEX_SHADER,
                    "#version 150\nout vec2 uv;void main(){vec2 p=vec2((gl_VertexID<<1)&2,gl_VertexID&2);uv=p;gl_Position=vec4(p*2.0-1.0,0,1);}");
            int fragment = 0;
            try {
                fragment = compile(GL20.GL_FRAGMENT_SHADER,
                        "#version 150\nuniform sampler2D Image;uniform float Opacity;in vec2 uv;out vec4 color;void main(){color=vec4(texture(Image,uv).rgb,Opacity);}");
                program = GL20.glCreateProgram();
                GL20.glAttachShader(program, vertex); GL20.glAttachShader(program, fragment); GL20.glLinkProgram(program);
                if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE)
                    throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
            } finally { GL20.glDeleteShader(vertex); if (fragment != 0) GL20.glDeleteShader(fragment); }
            vao = GL30.glGenVertexArrays();
        }
        // The texture and framebuffer are rebuilt only on first use or when the size changes.
        if (fbo != 0 && width == w && height == h) return;
        if (fbo != 0) GL30.glDeleteFramebuffers(fbo);
        if (texture != 0) GlStateManager._deleteTexture(texture);
        width = w; height = h;
        texture = GL11.glGenTextures(); fbo = GL30.glGenFramebuffers();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0); GlStateManager._bindTexture(texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // A null buffer allocates RGBA8 storage without uploading pixels; the blit fills it later.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
        // An incomplete framebuffer throws, and frame turns that into the failed state.
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE)
            throw new IllegalStateException("Incomplete forest frame cache");
    }

    /**
     * Compiles one shader stage; on failure it deletes the shader and throws with the compile log.
     */
    private static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type); GL20.glShaderSource(shader, source); GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader); GL20.glDeleteShader(shader); throw new IllegalStateException(log);
        }
        return shader;
    }

    private ForestTransition() {}

    private static final class SavedGl {
        /**
         * Field initialisers take their snapshot before the constructor body runs.
         */
        final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM), vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING),
                active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE), draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING), src = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), dst = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                srcA = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), dstA = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA),
                eq = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB), eqA = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST), blend = GL11.glIsEnabled(GL11.GL_BLEND),
                cull = GL11.glIsEnabled(GL11.GL_CULL_FACE), scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST), mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        final int[] viewport = new int[4];
        final ByteBuffer colors = BufferUtils.createByteBuffer(4);
        final int tex, sampler;
        SavedGl() {
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport); GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colors);
            // Activates unit 0 before reading the 2D binding, so tex is unit 0's texture, which is
            // the unit that draw changes.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0); tex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            sampler = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
        }
        void restore() {
            GL20.glUseProgram(program); GL30.glBindVertexArray(vao); GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            // Unit 0's texture and sampler are restored before the saved active unit is selected
            // again, matching the order used when saving.
            GlStateManager._bindTexture(tex); GL33.glBindSampler(0, sampler); GlStateManager._activeTexture(active);
            set(GL11.GL_DEPTH_TEST, depth); set(GL11.GL_BLEND, blend); set(GL11.GL_CULL_FACE, cull); set(GL11.GL_SCISSOR_TEST, scissor);
            GL11.glDepthMask(mask); GL11.glColorMask(colors.get(0) != 0, colors.get(1) != 0, colors.get(2) != 0, colors.get(3) != 0);
            GL14.glBlendFuncSeparate(src, dst, srcA, dstA); GL20.glBlendEquationSeparate(eq, eqA);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw); GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
        private static void set(int cap, boolean enabled) { if (enabled) GL11.glEnable(cap); else GL11.glDisable(cap); }
    }
}
