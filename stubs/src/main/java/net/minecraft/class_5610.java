// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** The description of a model part and its children. */
public class class_5610 {
    final class_5606 builder;
    final class_5603 transform;
    final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5606 builder, class_5603 transform) { this.builder = builder; this.transform = transform; }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder, transform);
        children.put(name, child);
        return child;
    }

    class_630 bake(String name, int textureWidth, int textureHeight) {
        Map<String, class_630> baked = new LinkedHashMap<>();
        children.forEach((n, c) -> baked.put(n, c.bake(n, textureWidth, textureHeight)));
        return new class_630(name, builder.boxes, baked, transform);
    }
}
