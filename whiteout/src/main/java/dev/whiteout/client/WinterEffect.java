/*
 * Draws a full-screen weather pass over the main render target at the end of a frame. capture
 * keeps a projection matrix, and finish passes it to render before calling ZoneBounds.render.
 * render builds the shader program on first use and blits the main target's colour and depth into
 * the offscreen target copy. It binds those as textures 0 and 1, sets the fog, visibility, lamp
 * and daylight uniforms, and draws one triangle. It then restores every GL state it saved. Any
 * exception sets failed, which stops all later drawing until reset deletes the GL objects on the
 * client thread and clears the flag.
 */
package dev.whiteout.client;

import com.mojang.blaze3d.opengl.GlStateManager;

import dev.whiteout.Whiteout;
import dev.whiteout.client.director.DirectorPlayer;

import java.io.InputStream;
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

public final class WinterEffect {
    /**
     * Reused every frame. capture copies values into it, so later changes to the caller's matrix
     * do not affect it.
     */
    private static Matrix4f captured = new Matrix4f();
    /**
     * Offscreen target matching the main target's size. It is recreated when that size changes and
     * released by reset.
     */
    private static class_6367 copy;

    public static void capture(Matrix4f projection) {
        captured.set(projection);
    }

    public static void finish() {
        render(captured);
        ZoneBounds.render();
    }

    /**
     * Zero means not yet created. init sets program and vao, and reset puts both back to zero.
     */
    private static int program = 0;
    private static int vao = 0;
    /**
     * Set only by the catch in render, and cleared only by reset.
     */
    private static boolean failed = false;
    private static boolean irisChecked = false;
    private static Object iris;
    private static Method irisQuery;

    /**
     * The Iris lookup is tried only once. If the class or methods are missing, irisQuery stays
     * null and every call returns false without trying again. An exception while invoking the
     * query also gives false.
     */
    public static boolean shaderPack() {
        if (!irisChecked) {
            irisChecked = true;
            try {
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                iris = api.getMethod("getInstance").invoke(null);
                irisQuery = api.getMethod("isShaderPackInUse");
            } catch (Exception ignored) {
            }
        }
        try {
            return irisQuery != null && (boolean) irisQuery.invoke(iris);
        } catch (Exception e) {
            return false;
        }
    }

    public static void reset() {
        // The deletions are queued on the client executor rather than run directly, so they happen
        // on that thread alongside the rendering that uses these objects.
        class_310.method_1551().execute(() -> {
            if (copy != null) {
                copy.method_1238();
                copy = null;
            }
            if (program != 0) {
                GL20.glDeleteProgram(program);
            }
            if (vao != 0) {
                GL30.glDeleteVertexArrays(vao);
            }
            program = 0;
            vao = 0;
            failed = false;
        });
    }

    public static boolean works() {
        return !failed;
    }

    /**
     * On a compile error the shader is deleted and the info log becomes the exception message,
     * which ends up in the catch in render.
     */
    private static int shader(int type, String source) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(id);
            GL20.glDeleteShader(id);
            throw new IllegalStateException(log);
        }
        return id;
    }

    /**
     * Reads the fragment source from the mod's winter.fsh resource and compiles a built-in vertex
     * shader. If the fragment shader fails to compile, the vertex shader is deleted before
     * rethrowing. Both shaders are deleted after linking, while the program still holds them. A
     * link failure throws with the program log. The vertex shader maps gl_VertexID 0, 1 and 2 to p
     * = (0,0), (2,0) and (0,2). These become clip positions (-1,-1), (3,-1) and (-1,3), which
     * cover the whole screen.
     */
    private static void init() throws Exception {
        class_310 mc = class_310.method_1551();
        String fragment;
        try (InputStream input = mc.method_1478()
                .getResourceOrThrow(Whiteout.id("shaders/winter.fsh"))
                .method_14482()) {
            fragment = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fullscreen triangle built from gl_VertexID, no vertex buffer needed.
        int vertex = shader(GL20.GL_VERTEX_SHADER,
                """
                        #version 150
                        out vec2 uv;
                        void main(){
                            vec2 p=vec2((gl_VertexID<<1)&2,gl_VertexID&2);
                            uv=p;
                            gl_Position=vec4(p*2.0-1.0,0,1);
                        }
                        """);
        int fragmentShader;
        try {
            fragmentShader = shader(GL20.GL_FRAGMENT_SHADER, fragment);
        } catch (RuntimeException e) {
            GL20.glDeleteShader(vertex);
            throw e;
        }
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragmentShader);
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragmentShader);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
        vao = GL30.glGenVertexArrays();
    }

    /**
     * The location is looked up on every call. A name that is missing from the linked program
     * gives -1, and GL ignores uniform calls at that location.
     */
    private static void uniform(String name, float value) {
        GL20.glUniform1f(GL20.glGetUniformLocation(program, name), value);
    }

    public static void render(Matrix4f projection) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a world, a player and a method_1562 result, or after a failure.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1562() == null || failed) return;
        // Skips the pass only when all five conditions hold: no active zone, no director override,
        // fog below 0.002, view distance above 255, and the beam off.
        if (WhiteoutClient.active == null && !DirectorPlayer.hasVisualOverride()
                && WhiteoutClient.fogAmount < 0.002
                && WhiteoutClient.viewDistance > 255.0f
                && !WhiteoutClient.beam()) return;
        class_276 main = mc.method_1522();
        // A target with zero width or height is skipped, because copy would be empty.
        if (main.field_1482 <= 0 || main.field_1481 <= 0) return;
        // Every value read here is written back in the finally block, whether drawing succeeds or
        // fails.
        int oldProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int oldVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int oldActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int oldDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int oldRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int[] oldViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, oldViewport);
        boolean oldDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean oldBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean oldCull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean oldMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        // Each unit's binding can only be read by switching to it first. The original active unit
        // is restored last in finally.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        int oldTexture0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._activeTexture(GL13.GL_TEXTURE1);
        int oldTexture1 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            // With a shader pack active, a reflective failure keeps the projection passed in.
            if (shaderPack()) {
                // With an Iris shader pack active, use its gbuffer projection instead of the captured one.
                try {
                    Class<?> cls = Class.forName("net.irisshaders.iris.uniforms.CapturedRenderingState");
                    Object state = cls.getField("INSTANCE").get(null);
                    projection = new Matrix4f((Matrix4fc) cls.getMethod("getGbufferProjection").invoke(state));
                } catch (ReflectiveOperationException ignored) {
                }
            }
            // Exceptions from init reach the catch below, so a bad shader disables the effect
            // after a single logged error.
            if (program == 0) init();
            // For example, a window resized from 1920x1080 to 1280x720 no longer matches, so the
            // old copy is released and a new one is made.
            if (copy == null || copy.field_1482 != main.field_1482 || copy.field_1481 != main.field_1481) {
                if (copy != null) copy.method_1238();
                copy = new class_6367("Whiteout weather", main.field_1482, main.field_1481, true);
            }
            // Copy colour and depth so the shader can sample the scene while drawing over it.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, GlTargets.framebuffer(main));
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, GlTargets.framebuffer(copy));
            GL30.glBlitFramebuffer(0, 0, main.field_1482, main.field_1481, 0, 0, main.field_1482, main.field_1481,
                    GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            // Binding GL_FRAMEBUFFER replaces both the read and draw bindings, so the triangle is
            // drawn into the main target.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, GlTargets.framebuffer(main));

            // Depth test and depth writes are off so the triangle covers every pixel without
            // changing depth. Blending is off so the shader output replaces the scene colour,
            // which the shader reads from copy.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vao);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            // Unit 0 holds copy's colour texture and unit 1 its depth texture, matching the Color
            // and Depth samplers set here.
            GlStateManager._bindTexture(GlTargets.texture(copy.method_30277()));
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "Color"), 0);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            GlStateManager._bindTexture(GlTargets.texture(copy.method_30278()));
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "Depth"), 1);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The matrix is inverted on a copy, so projection itself stays unchanged. The 16
                // floats live on the stack frame, which is freed when the try block ends.
                GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "InverseProjection"), false,
                        new Matrix4f(projection).invert().get(stack.mallocFloat(16)));
            }
            float fog = DirectorPlayer.effectiveFog(WhiteoutClient.fogAmount, 1.0f);
            float visibility = DirectorPlayer.effectiveVisibility(WhiteoutClient.viewDistance, 1.0f);
            uniform("Fog", fog);
            uniform("Visibility", visibility);
            uniform("Lamp", WhiteoutClient.beam() ? 1.0f : 0.0f);
            // A time of 37,500 gives 13,500, which is inside (13,000, 23,000), so Daylight is
            // 0.23. Exactly 13,000 or 23,000 gives 1.0.
            long daytime = mc.field_1687.method_8532() % 24_000L;
            float daylight = daytime > 13_000L && daytime < 23_000L ? 0.23f : 1.0f;
            uniform("Daylight", daylight);
            // Draws three vertices with no vertex buffer. The empty vao only satisfies the draw
            // call.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        } catch (Exception e) {
            // failed stays true until reset, so this log and chat message appear once rather than
            // every frame.
            failed = true;
            Whiteout.LOG.error("Whiteout visual effect failed", e);
            Bridge.message("Whiteout: эффект фонаря недоступен; подробности в latest.log.");
        } finally {
            GL20.glUseProgram(oldProgram);
            GL30.glBindVertexArray(oldVao);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            GlStateManager._bindTexture(oldTexture0);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            GlStateManager._bindTexture(oldTexture1);
            GlStateManager._activeTexture(oldActiveTexture);
            if (oldDepth) GL11.glEnable(GL11.GL_DEPTH_TEST);
            else GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(oldMask);
            if (oldBlend) GL11.glEnable(GL11.GL_BLEND);
            else GL11.glDisable(GL11.GL_BLEND);
            if (oldCull) GL11.glEnable(GL11.GL_CULL_FACE);
            else GL11.glDisable(GL11.GL_CULL_FACE);
            // Draw and read bindings are restored separately, because the single GL_FRAMEBUFFER
            // bind above overwrote both.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, oldDraw);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, oldRead);
            GL11.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
        }
    }

}
