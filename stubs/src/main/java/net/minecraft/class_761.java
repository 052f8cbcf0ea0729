// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** The world renderer: holds the entity renderers and draws each frame's entities into a command queue. */
public class class_761 {
    private final class_1007 playerRenderer = new class_1007(new class_5617.class_5618());
    /** The last frame's draw commands, for reading back. */
    public class_11659 hostQueue = new class_11659();

    /** Items drawn by block entity renderers are recorded here. */
    public final class_918 hostItems = new class_918();
    private final Map<class_2591<?>, class_827<?>> blockEntityRenderers = new HashMap<>();

    /** A box's six faces as corner indices (bit 0 = x, bit 1 = y, bit 2 = z). */
    private static final int[] BOX_FACES = {0, 2, 6, 4, 1, 5, 7, 3, 0, 4, 5, 1, 2, 3, 7, 6, 0, 1, 3, 2, 4, 6, 7, 5};

    public class_1007 hostPlayerRenderer() { return playerRenderer; }

    /** Draws one block entity, placed from the camera, with the renderer registered for its type (made on first use); false when none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean hostRenderBlockEntity(class_2586 entity, class_243 cam, float tickDelta) {
        class_827 renderer = blockEntityRenderers.computeIfAbsent(entity.method_11017(), t -> {
            class_5614<?> factory = BlockEntityRendererRegistry.hostFactories().get(t);
            return factory == null ? null : factory.method_32144(new class_5614.class_5615(hostItems));
        });
        if (renderer == null) return false;
        class_4597.class_4598 consumers = class_310.method_1551().method_22940().method_23000();
        class_4587 matrices = new class_4587();
        class_2338 pos = entity.method_11016();
        matrices.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351, pos.method_10260() - cam.field_1350);
        renderer.method_3569(entity, tickDelta, matrices, consumers, 15728880, class_4608.field_21444);
        consumers.method_22993();
        return true;
    }

    public void method_22710(class_9922 allocator, class_9779 ticks, boolean outline, class_4184 camera, Matrix4f position,
            Matrix4f view, Matrix4f projection, GpuBufferSlice fog, Vector4f color, boolean sky) {
        hostQueue = new class_11659();
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        class_243 cam = camera.method_19326();
        class_4587 matrices = new class_4587();
        matrices.method_34425(position);
        for (class_1297 player : client.field_1687.method_18112()) {
            if (!(player instanceof class_742)) continue;
            matrices.method_22903();
            matrices.method_22904(player.method_23317() - cam.field_1352, player.method_23318() - cam.field_1351, player.method_23321() - cam.field_1350);
            playerRenderer.hostRender(player, matrices, hostQueue, 15728880);
            matrices.method_22909();
        }
        // The block entities within 64 blocks of the camera; what their renderers draw is kept in hostItems.
        hostItems.hostDrawn.clear();
        for (class_2586 be : client.field_1687.hostBlockEntities())
            if (be.method_11016().method_46558().method_1025(cam) < 64 * 64) hostRenderBlockEntity(be, cam, ticks.method_60637(false));
        if (RenderSystem.hostGl()) {
            // The particles: camera-facing squares of their size and colour.
            List<float[]> quads = new ArrayList<>();
            for (class_703 p : client.field_1713.hostParticles()) {
                if (!(p instanceof class_3940 s)) continue;
                Vector3f c = position.transformPosition((float) (s.field_3874 - cam.field_1352), (float) (s.field_3854 - cam.field_1351), (float) (s.field_3871 - cam.field_1350), new Vector3f());
                float h = s.field_17867;
                for (float[] k : new float[][] {{-h, -h}, {h, -h}, {h, h}, {-h, h}})
                    quads.add(new float[] {c.x + k[0], c.y + k[1], c.z, s.field_62633, s.field_62634, s.field_62635, s.field_62636});
            }
            // The model parts submitted this frame (features such as worn gear): untextured boxes, shaded by their light.
            for (class_11659.Submit part : hostQueue.hostSubmits)
                for (float[] b : part.shape()) {
                    Vector3f[] c = new Vector3f[8];
                    for (int i = 0; i < 8; i++)
                        c[i] = part.matrix().transformPosition((b[0] + (i & 1) * b[3]) / 16f, (b[1] + (i >> 1 & 1) * b[4]) / 16f, (b[2] + (i >> 2 & 1) * b[5]) / 16f, new Vector3f());
                    float lit = 0.2f + 0.3f * Math.max(part.light() >> 4 & 0xF, part.light() >> 20 & 0xF) / 15f;
                    for (int k : BOX_FACES) quads.add(new float[] {c[k].x, c[k].y, c[k].z, lit, lit, lit * 1.1f, 1f});
                }
            host.GlWindow.drawQuads(quads, projection, client.field_1773.hostFogRenderer().hostValues());
        }
    }

    /** Whether the terrain around a position is loaded and built. */
    public boolean method_40050(class_2338 pos) {
        class_638 world = class_310.method_1551().field_1687;
        return world != null && world.method_22340(pos);
    }

    /** Draws a filled box as six quads with one colour. */
    public static void method_3258(class_4587 matrices, class_4588 consumer, double x1, double y1, double z1, double x2, double y2, double z2,
            float red, float green, float blue, float alpha) {
        Matrix4f m = matrices.hostPosition();
        float a = (float) x1, b = (float) y1, c = (float) z1, d = (float) x2, e = (float) y2, f = (float) z2;
        float[][] faces = {
            {a, b, c, d, b, c, d, b, f, a, b, f}, {a, e, c, a, e, f, d, e, f, d, e, c},
            {a, b, c, a, e, c, d, e, c, d, b, c}, {a, b, f, d, b, f, d, e, f, a, e, f},
            {a, b, c, a, b, f, a, e, f, a, e, c}, {d, b, c, d, e, c, d, e, f, d, b, f}};
        for (float[] q : faces)
            for (int i = 0; i < 12; i += 3) consumer.method_22918(m, q[i], q[i + 1], q[i + 2]).method_22915(red, green, blue, alpha);
    }
}
