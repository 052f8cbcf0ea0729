// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** NbtCompound: named values (Integer, Byte, Float, String or nested compounds), in insertion order. */
public final class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10556(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void method_10548(String key, float value) { values.put(key, value); }
    public void method_10582(String key, String value) { values.put(key, value); }
    public class_2520 method_10566(String key, class_2520 value) { values.put(key, value); return value; }
    public void method_10551(String key) { values.remove(key); }
    /** Host (the world save): the values as stored. */
    public Map<String, Object> hostValues() { return values; }

    /**
     * A stored Float is cut toward zero by intValue, so -1.5f gives -1, while the game floors
     * float tags and gives -2.
     */
    public int method_10550(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public float method_10583(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }
    /**
     * Tests the int value, so a stored 256 reads true, while the game tests the byte value, where
     * 256 wraps to 0 and reads false.
     */
    public boolean method_10577(String key) { return method_10550(key) != 0; }
    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }
    public class_2487 method_10562(String key) { return values.get(key) instanceof class_2487 c ? c : new class_2487(); }

    /** contains(key, type): 1 byte, 3 int, 5 float, 8 string, 10 compound, 99 any number. */
    public boolean method_10573(String key, int type) {
        Object v = values.get(key);
        return switch (type) {
            case 1 -> v instanceof Byte;
            case 3 -> v instanceof Integer;
            case 5 -> v instanceof Float;
            case 8 -> v instanceof String;
            case 10 -> v instanceof class_2487;
            case 99 -> v instanceof Number;
            default -> false;
        };
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2520 e ? e.method_10707() : v));
        return copy;
    }

    @Override public class_2520 method_10707() { return method_10553(); }
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof String s ? '"' + s + '"' : v instanceof Byte x ? x + "b" : v instanceof Float f ? f + "f" : v));
        return b.append('}').toString();
    }
}
