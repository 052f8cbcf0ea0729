// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Clickable widget: position, size, message, active/visible/focused. */
public abstract class class_339 implements class_364, class_4068 {
    private int x, y, width, height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused, hovered;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) { this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public void method_48229(int x, int y) { this.x = x; this.y = y; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }
    public boolean method_25367() { return hovered; }
    public boolean method_49606() { return hovered || focused; }
    @Override public boolean method_25370() { return focused; }
    @Override public void method_25365(boolean focused) { this.focused = focused; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
    }
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    @Override public boolean method_25405(double mx, double my) { return field_22763 && field_22764 && mx >= x && my >= y && mx < x + width && my < y + height; }
    @Override public boolean method_25402(double mx, double my, int button) {
        if (button != 0 || !method_25405(mx, my)) return false;
        method_25348(mx, my);
        return true;
    }
    public void method_25348(double mx, double my) { }

    /** Host: what the launcher lists for this widget. */
    public String hostKind() { return "widget"; }
    public String hostLabel() { return message == null ? "" : message.getString(); }
    public String hostTooltip() { return tooltip == null ? null : tooltip.hostText.getString(); }
    /** Host: a left click through the open screen's mouse handling (the widget's own without one), at the widget's centre or,
     *  where an earlier widget would take that click, at its first point that no earlier widget covers, as a player aims. */
    public boolean hostClick() {
        class_437 screen = class_310.method_1551().field_1755;
        double px = x + width / 2.0, py = y + height / 2.0;
        if (screen == null || !screen.method_25396().contains(this)) return method_25402(new class_11909(px, py, 0), false);
        java.util.List<? extends class_364> before = screen.method_25396().subList(0, screen.method_25396().indexOf(this));
        for (int i = 0; i < width * height && covered(before, px, py); i++) { px = x + i % width + 0.5; py = y + i / width + 0.5; }
        return screen.method_25402(new class_11909(px, py, 0), false);
    }
    private static boolean covered(java.util.List<? extends class_364> widgets, double px, double py) { return widgets.stream().anyMatch(w -> w.method_25405(px, py)); }

    /** Host: types text into the widget; false when it takes no text. */
    public boolean hostType(String text) { return false; }
}
