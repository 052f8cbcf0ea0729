// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** An entity type, registered under its id the first time the host asks for it. */
public final class class_1299<T extends class_1297> {
    private static final Map<String, class_1299<?>> BY_ID = new HashMap<>();

    private class_1299() { }
    public static synchronized class_1299<?> hostOf(String id) {
        class_2960 key = class_2960.method_60654(id);
        return BY_ID.computeIfAbsent(key.toString(), k -> class_2378.method_10230(class_7923.field_41177, key, new class_1299<>()));
    }
}
