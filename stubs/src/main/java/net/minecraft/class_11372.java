// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** WriteView (newer generation of block entity saving). */
public interface class_11372 {
    void method_71465(String key, int value);
    void method_71472(String key, boolean value);
    void method_71464(String key, float value);
}
