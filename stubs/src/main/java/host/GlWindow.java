// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package host;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * The game window: a GLFW window with an OpenGL 3.3 core context (the mod's shaders are GLSL 150),
 * opened only where a display is present. Frames end by showing the main render target in it.
 */
public final class GlWindow {
    public static final int WIDTH = 854, HEIGHT = 480;
    private static long window;
    private static int quadProgram, quadVao, quadBuffer;

    /** Opens the window and makes its context current; without a display says once that GL work is skipped. */
    static void open() {
        String display = System.getenv("DISPLAY");
        if (display != null && !display.isBlank()) GLFWErrorCallback.createPrint(System.err).set();
        if (display != null && !display.isBlank() && GLFW.glfwInit()) {
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
            window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Whiteout", 0L, 0L);
        }
        if (window == 0L) { Host.print("[gl] No display (or no GL 3.3 context): GL work is skipped"); return; }
        current();
        System.err.println("[gl] " + GL11.glGetString(GL11.GL_RENDERER) + ", OpenGL " + GL11.glGetString(GL11.GL_VERSION));
    }

    /** Makes the window's context current on this thread (a test may run lines on another thread). */
    static void current() {
        if (window == 0L || GLFW.glfwGetCurrentContext() == window) return;
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    /** Shows a frame: the main target's colour blitted into the window, then the buffers swapped; GL errors are printed. */
    static void show(int framebuffer, int width, int height) {
        if (window == 0L) return;
        blit(framebuffer, width, height);
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
        errors();
    }

    /** Prints each GL error raised since the last check. */
    static void errors() {
        for (int e, n = 0; n < 16 && (e = GL11.glGetError()) != GL11.GL_NO_ERROR; n++) Host.print("[gl error] 0x" + Integer.toHexString(e));
    }

    private static void blit(int framebuffer, int width, int height) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, WIDTH, HEIGHT, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Saves the window's pixels (the main target as last shown) as a PNG. */
    static void shot(int framebuffer, int width, int height, Path file) throws IOException {
        blit(framebuffer, width, height);
        GL11.glReadBuffer(GL11.GL_BACK);
        ByteBuffer pixels = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 4);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        errors();
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                int i = ((HEIGHT - 1 - y) * WIDTH + x) * 4;
                image.setRGB(x, y, (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8 | pixels.get(i + 2) & 0xFF);
            }
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /**
     * Draws untextured coloured quads (x, y, z in view space, r, g, b, a per vertex) into the bound target, blended,
     * depth-tested and fogged by the frame's fog (r, g, b, a, environmental start, end, render start, end, ...).
     */
    public static void drawQuads(List<float[]> vertices, Matrix4f projection, float[] fog) { drawQuads(vertices, projection, fog, true); }

    /** Draws the GUI's recorded fills and gradients (in scaled GUI units) over a framebuffer of a size; text is not drawn. */
    static void drawGui(List<String> drawn, int framebuffer, int width, int height, int guiWidth, int guiHeight) {
        List<float[]> quads = new ArrayList<>();
        for (String line : drawn) {
            String[] a = line.split(" ");
            if (!(a[0].equals("fill") && a.length == 6) && !(a[0].equals("gradient") && a.length == 7)) continue;
            float x1 = Float.parseFloat(a[1]), y1 = Float.parseFloat(a[2]), x2 = Float.parseFloat(a[3]), y2 = Float.parseFloat(a[4]);
            float[] top = rgba(a[5]), bottom = rgba(a[a.length - 1]);
            quads.add(vertex(x1, y1, top));
            quads.add(vertex(x1, y2, bottom));
            quads.add(vertex(x2, y2, bottom));
            quads.add(vertex(x2, y1, top));
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL11.glViewport(0, 0, width, height);
        float far = Float.MAX_VALUE;
        drawQuads(quads, new Matrix4f().setOrtho(0, guiWidth, guiHeight, 0, -1, 1), new float[] {0, 0, 0, 0, far, far, far, far}, false);
    }

    private static float[] rgba(String hex) {
        long c = Long.parseLong(hex.substring(1), 16);
        return new float[] {(c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f, (c >> 24 & 0xFF) / 255f};
    }

    private static float[] vertex(float x, float y, float[] c) { return new float[] {x, y, 0, c[0], c[1], c[2], c[3]}; }

    private static void drawQuads(List<float[]> vertices, Matrix4f projection, float[] fog, boolean depth) {
        if (vertices.size() < 4) return;
        if (quadProgram == 0) {
            quadProgram = GL20.glCreateProgram();
            int vs = shader(GL20.GL_VERTEX_SHADER, "#version 150\nin vec3 Position;in vec4 Color;uniform mat4 Projection;out vec4 tint;out float dist;"
                    + "void main(){gl_Position=Projection*vec4(Position,1);tint=Color;dist=length(Position);}");
            int fs = shader(GL20.GL_FRAGMENT_SHADER, "#version 150\nin vec4 tint;in float dist;uniform vec4 FogColor;uniform vec2 Fog;out vec4 color;"
                    + "void main(){float f=clamp((dist-Fog.x)/max(Fog.y-Fog.x,0.001),0.0,1.0);color=vec4(mix(tint.rgb,FogColor.rgb,f),tint.a);}");
            GL20.glAttachShader(quadProgram, vs);
            GL20.glAttachShader(quadProgram, fs);
            GL20.glBindAttribLocation(quadProgram, 0, "Position");
            GL20.glBindAttribLocation(quadProgram, 1, "Color");
            GL20.glLinkProgram(quadProgram);
            quadVao = GL30.glGenVertexArrays();
            quadBuffer = GL15.glGenBuffers();
        }
        int quads = vertices.size() / 4;
        FloatBuffer data = BufferUtils.createFloatBuffer(quads * 6 * 7);
        for (int q = 0; q < quads; q++) for (int k : new int[] {0, 1, 2, 0, 2, 3}) data.put(vertices.get(q * 4 + k));
        data.flip();
        GL30.glBindVertexArray(quadVao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadBuffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STREAM_DRAW);
        GL20.glEnableVertexAttribArray(0);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 28, 0);
        GL20.glVertexAttribPointer(1, 4, GL11.GL_FLOAT, false, 28, 12);
        GL20.glUseProgram(quadProgram);
        GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(quadProgram, "Projection"), false, projection.get(BufferUtils.createFloatBuffer(16)));
        GL20.glUniform4f(GL20.glGetUniformLocation(quadProgram, "FogColor"), fog[0], fog[1], fog[2], fog[3]);
        GL20.glUniform2f(GL20.glGetUniformLocation(quadProgram, "Fog"), Math.min(fog[4], fog[6]), Math.min(fog[5], fog[7]));
        if (depth) GL11.glEnable(GL11.GL_DEPTH_TEST);
        else GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, quads * 6);
        GL11.glDisable(GL11.GL_BLEND);
        GL20.glUseProgram(0);
        GL30.glBindVertexArray(0);
    }

    private static int shader(int type, String source) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        return id;
    }

    private GlWindow() {
    }
}
