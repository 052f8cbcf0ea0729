// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Hands out a vertex consumer per render layer. */
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Buffers vertices per layer until drawn; what was drawn is kept for reading back. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, Recorder> pending = new LinkedHashMap<>();
        private final Map<class_1921, Integer> drawn = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) { return pending.computeIfAbsent(layer, l -> new Recorder()); }

        public void method_22993() {
            if (com.mojang.blaze3d.systems.RenderSystem.hostGl())
                pending.forEach((layer, r) -> { if (layer == class_1921.method_49047()) host.GlWindow.drawQuads(r.vertices, class_310.method_1551().field_1773.hostProjection,
                        class_310.method_1551().field_1773.hostFogRenderer().hostValues()); });
            pending.forEach((layer, r) -> drawn.merge(layer, r.vertices.size(), Integer::sum));
            pending.clear();
        }

        /** Vertices drawn per layer since the last call; the record is then cleared. */
        public Map<class_1921, Integer> hostTakeDrawn() {
            Map<class_1921, Integer> out = new LinkedHashMap<>(drawn);
            drawn.clear();
            return out;
        }
    }

    final class Recorder implements class_4588 {
        final List<float[]> vertices = new ArrayList<>();

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
            vertices.add(new float[] {p.x, p.y, p.z, 1, 1, 1, 1});
            return this;
        }

        @Override
        public class_4588 method_22915(float red, float green, float blue, float alpha) {
            if (!vertices.isEmpty()) System.arraycopy(new float[] {red, green, blue, alpha}, 0, vertices.getLast(), 3, 4);
            return this;
        }
    }
}
