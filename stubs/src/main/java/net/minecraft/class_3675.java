// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Input util: key types, and the host's key names (GLFW codes). */
public final class class_3675 {
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) CODES.put(String.valueOf(c), (int) c);
        for (char c = '0'; c <= '9'; c++) CODES.put(String.valueOf(c), (int) c);
        for (int i = 1; i <= 12; i++) CODES.put("F" + i, 289 + i);
        String[] names = {"SPACE", "ESCAPE", "ENTER", "TAB", "BACKSPACE", "RIGHT", "LEFT", "DOWN", "UP", "KP_ENTER", "LEFT_SHIFT", "LEFT_CONTROL"};
        int[] codes = {32, 256, 257, 258, 259, 262, 263, 264, 265, 335, 340, 341};
        for (int i = 0; i < names.length; i++) CODES.put(names[i], codes[i]);
    }

    /** Host: GLFW key code for a key name (e.g. H, F7, ESCAPE), or -1. */
    public static int hostKeyCode(String name) { return CODES.getOrDefault(name.toUpperCase(java.util.Locale.ROOT), -1); }

    /** Host: key name for a GLFW key code. */
    public static String hostKeyName(int code) {
        for (Map.Entry<String, Integer> e : CODES.entrySet()) if (e.getValue() == code) return e.getKey();
        return "KEY_" + code;
    }

    public enum class_307 { field_1668, field_1671, field_1672 }

    private class_3675() { }
}
