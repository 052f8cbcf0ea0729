// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

/** Draws items; each drawn item is recorded (stack, display, light, transform). */
public class class_918 {
    public record Drawn(class_1799 stack, class_811 display, int light, Matrix4f matrix) {
    }

    public final List<Drawn> hostDrawn = new ArrayList<>();

    public void method_23178(class_1799 stack, class_811 display, int light, int overlay, class_4587 matrices, class_4597 consumers,
            class_1937 world, int seed) {
        hostDrawn.add(new Drawn(stack, display, light, new Matrix4f(matrices.hostPosition())));
    }
}
