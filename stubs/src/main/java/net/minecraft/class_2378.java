// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Registry: keeps what is registered, by id and by value, in registration order. */
public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) { this.key = key; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.method_29177());
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }


    public class_2960 method_10221(T value) { return ids.get(value); }
    public T method_63535(class_2960 id) { return byId.get(id); }
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
