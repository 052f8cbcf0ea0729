// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

/** Collects the frame's draw commands in order; kept so a frame can be read back. */
public class class_11659 {
    /** One submitted model part: its name, box count, layer, light, overlay, transform and boxes. */
    public record Submit(String part, int boxes, class_1921 layer, int light, int overlay, Matrix4f matrix, List<float[]> shape) {
    }

    public final List<Submit> hostSubmits = new ArrayList<>();

    public void method_73491(class_630 part, class_4587 matrices, class_1921 layer, int light, int overlay, class_1058 sprite) {
        hostSubmits.add(new Submit(part.hostName(), part.hostBoxes(), layer, light, overlay, new Matrix4f(matrices.hostPosition()), part.hostBoxList()));
    }
}
