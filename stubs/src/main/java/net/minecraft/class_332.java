// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draw context: records what is drawn, one line per call, so a screen or HUD can be read back. */
public class class_332 {
    public final List<String> hostLines = new ArrayList<>();
    private final class_310 client;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client) { this.client = client; }

    public void hostRecord(String line) { hostLines.add(line); }
    private static String hex(int color) { return String.format("#%08X", color); }

    public int method_51421() { return client.method_22683().method_4486(); }
    public int method_51443() { return client.method_22683().method_4502(); }
    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { hostRecord("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + hex(color)); }
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) { hostRecord("gradient " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + hex(top) + " " + hex(bottom)); }
    public void method_44379(int x1, int y1, int x2, int y2) { hostRecord("scissor " + x1 + " " + y1 + " " + x2 + " " + y2); }
    public void method_44380() { hostRecord("scissor off"); }

    /**
     * The font and colour are ignored and nothing is drawn; only x, y and the text are recorded,
     * where Minecraft's DrawContext renders the text.
     */
    public void method_25303(class_327 font, String text, int x, int y, int color) { hostRecord("text " + x + " " + y + " " + text); }
    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) { method_25303(font, text.getString(), x, y, color); }
    public void method_35720(class_327 font, class_5481 text, int x, int y, int color) { method_25303(font, text.hostText(), x, y, color); }
    public void method_25300(class_327 font, String text, int centerX, int y, int color) { method_25303(font, text, centerX - font.method_1727(text) / 2, y, color); }
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) { method_25300(font, text.getString(), centerX, y, color); }

    /**
     * Each line is only recorded, all at the same x and y, whereas Minecraft draws the lines
     * stacked inside a tooltip box.
     */
    public void method_51447(class_327 font, List<class_5481> lines, int x, int y) {
        for (class_5481 line : lines) hostRecord("tooltip " + x + " " + y + " " + line.hostText());
    }

    public void method_51427(class_1799 stack, int x, int y) { hostRecord("item " + x + " " + y + " " + stack); }
    public void method_25293(com.mojang.blaze3d.pipeline.RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        hostRecord("texture " + texture + " " + x + " " + y + " " + width + " " + height);
    }
}
