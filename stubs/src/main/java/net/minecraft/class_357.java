// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Slider: a value in 0..1 set by a click along the bar. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) { super(x, y, width, height, message); field_22753 = value; }

    protected abstract void method_25346();
    protected abstract void method_25344();

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }

    @Override public void method_25348(double mx, double my) { setValue((mx - (method_46426() + 4)) / (method_25368() - 8)); }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF404040);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + method_25368() / 2, y + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }

    @Override public String hostKind() { return "slider"; }
    @Override public boolean hostType(String typed) {
        try { setValue(Double.parseDouble(typed.trim())); return true; } catch (NumberFormatException e) { return false; }
    }
}
