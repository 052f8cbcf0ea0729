// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.List;

/** EnumProperty; value names are given by the host (vanilla lower-case names). */
public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;
    private final String[] names;

    protected class_2754(String name, Class<T> type, String... names) {
        super(name, type);
        this.values = List.of(type.getEnumConstants());
        this.names = names;
    }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type, String... names) { return new class_2754<>(name, type, names); }
    @Override public List<T> method_11898() { return values; }
    @Override public String method_11901(T value) { return value.ordinal() < names.length ? names[value.ordinal()] : value.name(); }
}
