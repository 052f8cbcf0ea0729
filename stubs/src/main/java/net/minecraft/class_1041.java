// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Window: a scaled size of 427 x 240 (854 x 480 at GUI scale 2). */
public class class_1041 {
    private int width = 427, height = 240;
    public int method_4486() { return width; }
    public int method_4502() { return height; }
    /** Host: the player resizes the window (scaled size). */
    public void hostResize(int w, int h) { width = w; height = h; }
}
