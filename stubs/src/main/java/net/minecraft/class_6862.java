// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** TagKey: a tag id and, in this stand-in, its members (vanilla ones are added by class_2246 / class_1802). */
public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327, Set<Object> members) {
    static <T> class_6862<T> hostOf(class_5321<? extends class_2378<T>> registry, String path) {
        return new class_6862<>(registry, class_2960.method_60655("minecraft", path), new HashSet<>());
    }

    public boolean contains(Object value) { return members.contains(value); }
    @Override public boolean equals(Object o) { return o instanceof class_6862<?> t && t.comp_326 == comp_326 && t.comp_327.equals(comp_327); }
    @Override public int hashCode() { return comp_327.hashCode(); }
    @Override public String toString() { return "TagKey[" + comp_326.method_29177() + " / " + comp_327 + "]"; }
}
