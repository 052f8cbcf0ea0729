// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Pressable widget: a click or Enter/Space presses it. */
public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public abstract void method_25306();

    @Override public void method_25348(double mx, double my) { method_25306(); }

    @Override public boolean method_25404(int key, int scancode, int modifiers) {
        if (!field_22763 || !field_22764 || (key != 257 && key != 32 && key != 335)) return false;
        method_25306();
        return true;
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        method_48589(context, class_310.method_1551().field_1772, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** drawMessage: the message centred in the widget. */
    public void method_48589(class_332 context, class_327 font, int color) {
        context.method_27534(font, method_25369(), method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, color);
    }

    @Override public String hostKind() { return "button"; }
}
