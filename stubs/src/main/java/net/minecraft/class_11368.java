// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ReadView (newer generation of block entity loading). */
public interface class_11368 {
    int method_71424(String key, int fallback);
    boolean method_71433(String key, boolean fallback);
    float method_71423(String key, float fallback);
}
