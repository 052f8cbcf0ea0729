// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.List;
import java.util.Map;

/** A baked model part: boxes, children and the pivot transform. */
public final class class_630 {
    private final String name;
    private final List<float[]> boxes;
    private final Map<String, class_630> children;
    private final class_5603 transform;

    public class_630(String name, List<float[]> boxes, Map<String, class_630> children, class_5603 transform) {
        this.name = name; this.boxes = List.copyOf(boxes); this.children = children; this.transform = transform;
    }

    public class_630 method_32086(String child) {
        class_630 part = children.get(child);
        if (part == null) throw new java.util.NoSuchElementException("Can't find part " + child);
        return part;
    }

    /** Moves the stack onto this part: pivot (in pixels, 1/16 block), then roll, yaw, pitch. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(transform.x() / 16f, transform.y() / 16f, transform.z() / 16f);
        if (transform.roll() != 0) matrices.method_22907(class_7833.field_40718.rotation(transform.roll()));
        if (transform.yaw() != 0) matrices.method_22907(class_7833.field_40716.rotation(transform.yaw()));
        if (transform.pitch() != 0) matrices.method_22907(class_7833.field_40714.rotation(transform.pitch()));
    }

    public String hostName() { return name; }
    public int hostBoxes() { return boxes.size(); }
    /** The boxes: x, y, z, size x, y, z (pixels), u, v. */
    public List<float[]> hostBoxList() { return boxes; }
}
