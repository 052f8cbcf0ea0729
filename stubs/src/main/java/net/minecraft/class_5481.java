// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Ordered text: a line of plain text ready to draw. */
public interface class_5481 {
    String hostText();

    static class_5481 hostOf(String text) { return () -> text; }
}
