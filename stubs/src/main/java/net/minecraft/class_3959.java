// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** What a ray cast needs: from, to, and (unused by the stand-in's block test) shape and fluid kinds. */
public class class_3959 {
    private final class_243 start, end;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) { this.start = start; this.end = end; }
    public class_243 hostStart() { return start; }
    public class_243 hostEnd() { return end; }

    public enum class_3960 { field_17558 }
    public enum class_242 { field_1348 }
}
