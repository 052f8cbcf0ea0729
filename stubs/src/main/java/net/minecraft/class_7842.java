// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Text widget: a line of text. */
public class class_7842 extends class_339 {
    private final class_327 font;

    public class_7842(int x, int y, int width, int height, class_2561 message, class_327 font) { super(x, y, width, height, message); this.font = font; field_22763 = false; }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(font, method_25369(), method_46426() + method_25368() / 2, method_46427(), 0xFFFFFFFF);
    }

    @Override public String hostKind() { return "text"; }
}
