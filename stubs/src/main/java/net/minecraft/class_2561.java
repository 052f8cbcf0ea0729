// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }
    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
    static class_5250 method_43473() { return method_43470(""); }
    /** The plain text, translated and with its appended parts. */
    String getString();
}
