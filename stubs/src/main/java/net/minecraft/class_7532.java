// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Draws a player's face from the skin. */
public final class class_7532 {
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) { context.hostRecord("face " + skin.hostTexture() + " " + x + " " + y + " " + size); }

    private class_7532() { }
}
