// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** A render layer, known by its name (and texture when it has one). */
public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new HashMap<>();
    private static final class_1921 DEBUG_QUADS = new class_1921("debug_quads", null);
    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) { this.name = name; this.texture = texture; }

    public static class_1921 method_49047() { return DEBUG_QUADS; }

    static class_1921 hostLayer(String name, class_2960 texture) {
        return LAYERS.computeIfAbsent(name + "|" + texture, k -> new class_1921(name, texture));
    }

    public class_2960 hostTexture() { return texture; }

    @Override
    public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
