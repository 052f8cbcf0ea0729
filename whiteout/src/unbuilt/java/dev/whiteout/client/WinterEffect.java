/*
 * Draws a fullscreen winter pass over the main render target and then draws snow. capture stores
 * the projection used during level rendering, and finish later passes it to render and then draws
 * ZoneBounds. render compiles one GL program and an empty vertex array on first use. It then blits
 * the main target's color and depth into a copy of the same size, and draws a single triangle that
 * samples the copy while writing into the main target, followed by SnowRenderer.draw. program,
 * vao, copy and failed are shared static state: the first exception sets failed, which stops every
 * later pass until reset frees the GL objects on the render thread and clears the flag.
 */
package dev.whiteout.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.whiteout.Whiteout;
import dev.whiteout.client.director.DirectorPlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Fullscreen post-pass over the game framebuffer. The frame is first copied so
 * the shader can sample its color and depth while drawing into the original.
 */
public final class WinterEffect {
    /** Projection captured during level rendering and used when the pass runs in {@link #finish()}. */
    private static Matrix4f captured = new Matrix4f();

    /**
     * JOML's set copies the values into the one shared matrix, so later changes to the caller's
     * matrix do not reach the pass.
     */
    public static void capture(Matrix4f projection) { captured.set(projection); }

    /**
     * ZoneBounds.render runs even when render returned early or has already failed.
     */
    public static void finish() { render(captured); ZoneBounds.render(); }

    /**
     * 0 means not yet created; render calls init only while program is 0.
     */
    private static int program = 0;
    private static int vao = 0;
    private static boolean failed = false;
    /**
     * Copy of the main target, recreated whenever the main target's field_1482 or field_1481
     * changes.
     */
    private static class_6367 copy;
    /** The Iris API is looked up once by reflection; the shader pack state is queried on every call. */
    private static boolean irisChecked = false;
    private static Object iris;
    private static Method irisQuery;

    public static boolean shaderPack() {
        // Only the first call does the lookup. If the class or either method is missing, irisQuery
        // stays null and every later call returns false.
        if (!irisChecked) {
            irisChecked = true;
            try {
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                iris = type.getMethod("getInstance").invoke(null);
                irisQuery = type.getMethod("isShaderPackInUse");
            } catch (Exception ignored) {}
        }
        try {
            // An exception from the reflective call also counts as no shader pack in use.
            return irisQuery != null && (boolean) irisQuery.invoke(iris);
        } catch (Exception e) {
            return false;
        }
    }

    public static void reset() {
        // Deletion is queued with recordRenderCall so the GL objects are freed on the render
        // thread. Clearing failed and zeroing program lets the next render run init again.
        RenderSystem.recordRenderCall(() -> {
            if (copy != null) { copy.method_1238(); copy = null; }
            if (program != 0) GL20.glDeleteProgram(program);
            if (vao != 0) GL30.glDeleteVertexArrays(vao);
            vao = 0; program = 0; failed = false;
            SnowRenderer.reset();
        });
    }

    /** @return false once the fullscreen shader has failed. */
    public static boolean works() { return !failed; }

    /**
     * Compiles one shader stage. If compilation fails, the shader is deleted and its info log
     * becomes the exception message, which render catches.
     */
    private static int shader(int type, String source) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(id);
            GL20.glDeleteShader(id);
            throw new IllegalStateException(log);
        }
        return id;
    }

    /**
     * Reads winter.fsh from the resource manager each time init runs. A missing resource throws,
     * and render turns that into failed.
     */
    private static void init() throws Exception {
        final class_310 client = class_310.method_1551();
        String fragment;
        try (var stream = client.method_1478()
                .getResourceOrThrow(Whiteout.id("shaders/winter.fsh")).method_14482()) {
            fragment = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The vertex stage needs no buffers. gl_VertexID 0, 1 and 2 give p = (0,0), (2,0) and
        // (0,2), a triangle with clip corners (-1,-1), (3,-1) and (-1,3) that covers the whole
        // screen. uv runs from 0 to 2, so the visible part spans 0 to 1.
        int vertex = shader(GL20.GL_VERTEX_SHADER, "#version 150\n" +
                "out vec2 uv;void main(){vec2 p=vec2((gl_VertexID<<1)&2,gl_VertexID&2);" +
                "uv=p;gl_Position=vec4(p*2.0-1.0,0,1);}");
        int fragmentShader;
        try {
            fragmentShader = shader(GL20.GL_FRAGMENT_SHADER, fragment);
        } catch (IllegalStateException e) {
            GL20.glDeleteShader(vertex);
            throw e;
        }
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragmentShader);
        GL20.glLinkProgram(program);
        // The shaders are deleted once linking has been done; attached shaders are only flagged
        // for deletion until the program lets go of them.
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragmentShader);
        // After a link failure program is nonzero, so init is not tried again; the exception sets
        // failed instead.
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
        }
        // An empty vertex array is enough here, because the vertex stage reads only gl_VertexID.
        vao = GL30.glGenVertexArrays();
    }

    private static void uniform(String name, float value) {
        // The location is looked up on every call. A name the shader does not use gives -1, and GL
        // ignores uploads to -1.
        GL20.glUniform1f(GL20.glGetUniformLocation(program, name), value);
    }

    public static void render(Matrix4f projection) {
        final class_310 client = class_310.method_1551();
        // Nothing is drawn without field_1687, field_1724 and a result from method_1562, or after
        // a failure.
        if (client.field_1687 == null || client.field_1724 == null
                || client.method_1562() == null || failed) return;
        // Skip the pass entirely when no effect is active.
        if (WhiteoutClient.active == null && !DirectorPlayer.hasVisualOverride()
                && WhiteoutClient.fogAmount < 0.002 && WhiteoutClient.viewDistance > 255F
                && !WhiteoutClient.beam() && WeatherState.snow <= 0.003F) return;
        final class_276 main = client.method_1522();
        // A main target with zero width or height is skipped before any GL state is read or
        // changed.
        if (main.field_1482 <= 0 || main.field_1481 <= 0) return;
        // Save the GL state touched below so it can be restored afterwards.
        final int savedProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        final int savedVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        final int savedTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        final int savedDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        final int savedReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        final int[] savedViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, savedViewport);
        final boolean savedDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        final boolean savedBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        final boolean savedCull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        final boolean savedDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        // GL reports the 2D binding only for the active unit, so units 0 to 2 are activated in
        // turn to read each binding.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        final int saved0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._activeTexture(GL13.GL_TEXTURE1);
        final int saved1 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._activeTexture(GL13.GL_TEXTURE2);
        final int saved2 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._activeTexture(GL13.GL_TEXTURE1);
        try {
            // With a shader pack active, use a copy of Iris's gbuffer projection.
            if (shaderPack()) try {
                Class<?> captured = Class.forName(
                        "net.irisshaders.iris.uniforms.CapturedRenderingState");
                Object instance = captured.getField("INSTANCE").get(null);
                projection = new Matrix4f(
                        (Matrix4fc) captured.getMethod("getGbufferProjection").invoke(instance));
            } catch (ReflectiveOperationException ignored) {
                // Keep the given projection when Iris's matrix is unavailable.
            }
            // The first pass compiles the program inside the try, so compile and link errors are
            // caught like any other failure.
            if (program == 0) init();
            // Example: resizing from 1920x1080 to 1280x720 releases the old copy and creates a new
            // 1280x720 one. An unchanged size reuses the copy.
            if (copy == null || copy.field_1482 != main.field_1482
                    || copy.field_1481 != main.field_1481) {
                if (copy != null) copy.method_1238();
                copy = new class_6367(main.field_1482, main.field_1481, true, class_310.field_1703);
            }
            // Color and depth are blitted from main into copy. GL requires GL_NEAREST when depth
            // is included. The shader then samples the copy, so it never reads the texture it is
            // writing to.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.field_1476);
            GL30.glBlitFramebuffer(0, 0, main.field_1482, main.field_1481,
                    0, 0, main.field_1482, main.field_1481,
                    GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            // Binding main to both the read and the draw target makes the triangle draw into it.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);

            // With depth testing, depth writes, blending and culling off, the triangle overwrites
            // every pixel and leaves the depth buffer unchanged.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vao);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            GlStateManager._bindTexture(copy.method_30277());
            // Sampler uniforms take texture unit indices: Color reads unit 0 and Depth reads unit
            // 1.
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "Color"), 0);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            GlStateManager._bindTexture(copy.method_30278());
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "Depth"), 1);
            // Unit 2 gets the depth texture chosen by OpaqueDepthSelector.
            GlStateManager._activeTexture(GL13.GL_TEXTURE2);
            GlStateManager._bindTexture(OpaqueDepthSelector.select(copy.method_30278()));
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "OpaqueDepth"), 2);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The inverse is built from a new matrix, so projection itself stays uninverted
                // for SnowRenderer.draw. The 16 floats sit on the MemoryStack only for the upload.
                GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "InverseProjection"),
                        false, new Matrix4f(projection).invert().get(stack.mallocFloat(16)));
            }
            float fog = DirectorPlayer.effectiveFog(
                    WhiteoutClient.fogAmount, 1F);
            // view also feeds SnowRenderer.draw below, so the pass and the snow share the same
            // visibility value.
            float view = DirectorPlayer.effectiveVisibility(
                    WhiteoutClient.viewDistance, 1F);
            uniform("Fog", fog);
            uniform("Visibility", view);
            uniform("Lamp", WhiteoutClient.beam() ? 1F : 0F);
            // Darker factor during night ticks (13000-23000).
            final long dayTime = client.field_1687.method_8532() % 24000L;
            final float daylight = dayTime > 13000L && dayTime < 23000L ? 0.23F : 1F;
            uniform("Daylight", daylight);
            // shaderPack is queried again here, so this uniform follows the current Iris state on
            // every frame.
            uniform("ShaderPack", shaderPack() ? 1F : 0F);
            uniform("Snow", WeatherState.snow);
            uniform("Blizzard", WeatherState.storm);
            uniform("TimeSeconds", StormClock.seconds());
            uniform("Outdoor", SnowOcclusion.openToSkyIgnoringLeaves(
                    client.field_1687, client.field_1724.method_24515()) ? 1F : 0F);
            GL20.glUniform2f(GL20.glGetUniformLocation(program, "FrameSize"),
                    main.field_1482, main.field_1481);
            // Three vertices draw the fullscreen triangle produced by the vertex stage.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            // Snow is drawn while this pass's program, vertex array and disabled depth state are
            // still set. Because the call is inside the try, its exceptions also set failed.
            SnowRenderer.draw(projection, view, WhiteoutClient.beam() ? 1F : 0F,
                    daylight, main.field_1482, main.field_1481);
        } catch (Exception e) {
            // failed stays set until reset, so this message is posted once per failure and not on
            // every frame.
            failed = true;
            Whiteout.LOG.error("Whiteout visual effect failed", e);
            Bridge.message("Whiteout: эффект фонаря недоступен; подробности в latest.log.");
        } finally {
            // Restoring runs whether the pass drew, failed or threw: program, vertex array, the
            // bindings on units 0 to 2, the active unit, capabilities, framebuffers and viewport
            // are all put back.
            GL20.glUseProgram(savedProgram);
            GL30.glBindVertexArray(savedVao);
            GlStateManager._activeTexture(GL13.GL_TEXTURE2);
            GlStateManager._bindTexture(saved2);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            GlStateManager._bindTexture(saved0);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            GlStateManager._bindTexture(saved1);
            // The unit that was active before render is restored last, after the per-unit
            // bindings.
            GlStateManager._activeTexture(savedTexture);
            if (savedDepth) GL11.glEnable(GL11.GL_DEPTH_TEST); else GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(savedDepthMask);
            if (savedBlend) GL11.glEnable(GL11.GL_BLEND); else GL11.glDisable(GL11.GL_BLEND);
            if (savedCull) GL11.glEnable(GL11.GL_CULL_FACE); else GL11.glDisable(GL11.GL_CULL_FACE);
            // Draw and read framebuffers are restored separately because they were saved
            // separately and the pass rebound both.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, savedDrawFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, savedReadFramebuffer);
            GL11.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
        }
    }
}
