// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Key binding: counts presses until wasPressed consumes them; isPressed while held. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final int code;
    private final class_11900 category;
    private int timesPressed;
    private boolean pressed, held;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() { return pressed; }
    public void method_23481(boolean value) { pressed = value; }
    public class_2561 method_16007() { return class_2561.method_43470(class_3675.hostKeyName(code)); }

    public String hostTranslationKey() { return translationKey; }
    public int hostCode() { return code; }

    /** Host: a key went down (held until hostReleaseAll). */
    public void hostPress() { pressed = true; timesPressed++; }

    /** Host: every binding with this translation key (exact or last part, e.g. "accessory") or bound to this key name. */
    public static List<class_304> hostFind(String name) {
        List<class_304> out = new ArrayList<>();
        int code = class_3675.hostKeyCode(name);
        for (class_304 b : ALL) if (b.translationKey.equals(name) || b.translationKey.endsWith("." + name) || b.code == code) out.add(b);
        return out;
    }

    /** Host: presses every binding found by hostFind; false when none. */
    public static boolean hostPress(String name) {
        List<class_304> found = hostFind(name);
        for (class_304 b : found) b.hostPress();
        return !found.isEmpty();
    }

    public static void hostReleaseAll() { for (class_304 b : ALL) b.pressed = b.held; }

    /** Host: keeps the bindings found by hostFind down through the following ticks (or lets them go); false when none. */
    public static boolean hostHold(String name, boolean down) {
        List<class_304> found = hostFind(name);
        for (class_304 b : found) { if (down && !b.held) b.hostPress(); b.held = b.pressed = down; }
        return !found.isEmpty();
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
