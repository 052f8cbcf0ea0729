// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Splash text drawn beside the title logo. */
public class class_8519 {
    private final String text;

    public class_8519(String text) { this.text = text; }

    public void hostDraw(class_332 context, int screenWidth, class_327 font) { context.method_25300(font, text, screenWidth / 2 + 90, 70, 0xFFFFFF00); }
}
