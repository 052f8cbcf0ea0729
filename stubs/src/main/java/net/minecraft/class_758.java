// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.joml.Vector4f;

/** Works out the frame's fog and writes it into the fog buffer. */
public class class_758 {
    private static final int SIZE = 10 * Float.BYTES;
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(SIZE).order(ByteOrder.nativeOrder());

    /** Fog of this frame: distances from the view distance (in chunks); returns the fog colour. */
    public Vector4f method_3211(class_4184 camera, int viewDistance, class_9779 ticks, float skyDarkness, class_638 world) {
        float distance = viewDistance * 16f;
        Vector4f color = new Vector4f(0.75f * (1 - skyDarkness), 0.82f * (1 - skyDarkness), 0.9f * (1 - skyDarkness), 1f);
        float environmentalStart = camera.method_19334() == class_5636.field_27888 ? Float.MAX_VALUE : 0f;
        float environmentalEnd = camera.method_19334() == class_5636.field_27888 ? Float.MAX_VALUE : 5f;
        method_71110(buffer, 0, color, environmentalStart, environmentalEnd, distance - Math.min(distance * 0.1f, 64f), distance, distance, distance * 2);
        return color;
    }

    private void method_71110(ByteBuffer out, int position, Vector4f color, float environmentalStart, float environmentalEnd,
            float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
        color.get(position, out);
        out.putFloat(position + 16, environmentalStart).putFloat(position + 20, environmentalEnd)
                .putFloat(position + 24, renderDistanceStart).putFloat(position + 28, renderDistanceEnd)
                .putFloat(position + 32, skyEnd).putFloat(position + 36, cloudEnd);
    }

    /** The fog buffer of the last frame. */
    public GpuBufferSlice hostFog() { return new GpuBufferSlice(buffer, 0, SIZE); }

    /** The last frame's values: r, g, b, a, environmental start/end, render start/end, sky end, cloud end. */
    public float[] hostValues() {
        float[] values = new float[10];
        for (int i = 0; i < values.length; i++) values[i] = buffer.getFloat(i * 4);
        return values;
    }
}
