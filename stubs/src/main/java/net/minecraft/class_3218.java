// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(server, key); }
    public class_3215 method_14178() { return chunkManager; }
    public class_1297 method_14190(UUID id) { return method_66347(id); }
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : method_18112()) if (e instanceof class_3222 p && !p.method_31481()) out.add(p);
        return out;
    }
    /** True when no non-air, non-fluid block stands in the box. */
    public boolean method_8587(class_1297 entity, class_238 box) { return !hostAny(box, s -> !s.method_26215() && s.method_26227().method_15769()); }
    /** True when a fluid stands in the box. */
    public boolean method_22345(class_238 box) { return hostAny(box, s -> !s.method_26227().method_15769()); }

    private boolean hostAny(class_238 box, java.util.function.Predicate<class_2680> test) {
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                class_2338.method_49637(box.field_1320 - 1e-7, box.field_1325 - 1e-7, box.field_1324 - 1e-7)))
            if (test.test(method_8320(p))) return true;
        return false;
    }
}
