/*
 * Collects coloured line vertices that the caller's matrix transforms on the CPU, and draws them
 * in one GL_LINES call through a shader program compiled once and kept in a static field. Callers
 * chain vertex then color for each point: vertex only stores the transformed position, and color
 * appends that position with its colour as one seven-float record. draw uploads these records to a
 * temporary buffer and renders with depth testing, depth writes and blending off, so lines show
 * through geometry. It then restores the GL state it saved.
 */
package dev.whiteout.client;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

final class BoundaryLines {
    /**
     * Each record is x, y, z, red, green, blue, alpha, matching the 28-byte stride used in draw.
     */
    private final ArrayList<float[]> vertices = new ArrayList<>();
    private float x;
    private float y;
    private float z;
    private static int program;

    /**
     * The point is multiplied with w = 1 and the resulting w is discarded; nothing is recorded
     * until color is called.
     */
    BoundaryLines vertex(Matrix4f matrix, float x, float y, float z) {
        Vector4f point = new Vector4f(x, y, z, 1F).mul(matrix);
        this.x = point.x;
        this.y = point.y;
        this.z = point.z;
        return this;
    }

    /**
     * Calling color twice after one vertex repeats that position; GL_LINES pairs consecutive
     * records, so with an odd count the last record is not drawn.
     */
    BoundaryLines color(float red, float green, float blue, float alpha) {
        vertices.add(new float[] {x, y, z, red, green, blue, alpha});
        return this;
    }

    /**
     * On a failed compile the shader is deleted before its info log is thrown.
     */
    private static int shader(int type, String source) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String message = GL20.glGetShaderInfoLog(id);
            GL20.glDeleteShader(id);
            throw new IllegalStateException(message);
        }
        return id;
    }

    void draw(Matrix4f projection) {
        // GL state is captured before anything changes, so the finally block can restore it even
        // if compiling, linking or uploading throws.
        int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int previousVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int vao = 0, vbo = 0;
        FloatBuffer data = null;
        try {
            // A program value of 0 means the program is not built yet, so compilation runs once
            // per process.
            if (program == 0) {
                int vertex = shader(GL20.GL_VERTEX_SHADER, "#version 150\nin vec3 Position;in vec4 Color;uniform mat4 Projection;out vec4 tint;void main(){gl_Position=Projection*vec4(Position,1);tint=Color;}");
                int fragment = shader(GL20.GL_FRAGMENT_SHADER, "#version 150\nin vec4 tint;out vec4 color;void main(){color=tint;}");
                program = GL20.glCreateProgram();
                GL20.glAttachShader(program, vertex);
                GL20.glAttachShader(program, fragment);
                // Attribute locations are bound before linking so they match indices 0 and 1 given
                // to glVertexAttribPointer below.
                GL20.glBindAttribLocation(program, 0, "Position");
                GL20.glBindAttribLocation(program, 1, "Color");
                GL20.glLinkProgram(program);
                GL20.glDeleteShader(vertex);
                GL20.glDeleteShader(fragment);
                if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE)
                    throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
            }
            GL20.glUseProgram(program);
            GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "Projection"), false, projection.get(new float[16]));
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            // The off-heap buffer holds 7 floats per record and is freed in finally, since the
            // garbage collector does not reclaim it.
            data = MemoryUtil.memAllocFloat(vertices.size() * 7);
            for (float[] values : vertices) data.put(values);
            data.flip();
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STREAM_DRAW);
            GL20.glEnableVertexAttribArray(0);
            GL20.glEnableVertexAttribArray(1);
            // The stride is 28 bytes, 7 floats of 4 bytes each, and colour starts at byte 12,
            // after the three position floats.
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 28, 0L);
            GL20.glVertexAttribPointer(1, 4, GL11.GL_FLOAT, false, 28, 12L);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDrawArrays(GL11.GL_LINES, 0, vertices.size());
        } finally {
            if (data != null) MemoryUtil.memFree(data);
            // The previous VAO and buffer are rebound before the temporary ones are deleted.
            GL30.glBindVertexArray(previousVao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previousBuffer);
            if (vbo != 0) GL15.glDeleteBuffers(vbo);
            if (vao != 0) GL30.glDeleteVertexArrays(vao);
            GL20.glUseProgram(previousProgram);
            if (depth) GL11.glEnable(GL11.GL_DEPTH_TEST); else GL11.glDisable(GL11.GL_DEPTH_TEST);
            if (blend) GL11.glEnable(GL11.GL_BLEND); else GL11.glDisable(GL11.GL_BLEND);
            GL11.glDepthMask(depthMask);
        }
    }
}
