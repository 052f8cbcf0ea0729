// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/** Screen: title, size, children (input) and drawables (render); ESC closes it. */
public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    /** init(client, width, height): what setScreen and a resize run; fires ScreenEvents.AFTER_INIT. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() { }
    public void method_25410(class_310 client, int width, int height) { field_22787 = client; field_22793 = client.field_1772; method_25410(width, height); }
    public void method_25410(int width, int height) { method_25423(field_22787, width, height); }
    public void method_25393() { }
    public void method_25432() { }
    public boolean method_25421() { return true; }
    public void method_25419() { field_22787.method_1507(null); }

    public List<? extends class_364> method_25396() { return Collections.unmodifiableList(children); }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected void method_37067() { children.clear(); drawables.clear(); focused = null; }
    protected void method_41843() { method_37067(); method_25426(); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787.field_1687 == null) method_57728(context, delta);
        method_57734(delta);
        context.method_25294(0, 0, field_22789, field_22790, 0x80101010);
    }

    /** applyBlur: the stand-in draws no blur. */
    protected void method_57734(float delta) { }

    protected void method_57728(class_332 context, float delta) { context.method_25294(0, 0, field_22789, field_22790, 0xFF2A3440); }

    @Override public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == 256) { method_25419(); return true; }
        return focused != null && focused.method_25404(key, scancode, modifiers);
    }

    @Override public boolean method_25402(double x, double y, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (!child.method_25402(x, y, button)) continue;
            if (focused != null && focused != child) focused.method_25365(false);
            focused = child;
            child.method_25365(true);
            return true;
        }
        return false;
    }

    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) {
        for (class_364 child : List.copyOf(children)) if (child.method_25405(x, y) && child.method_25401(x, y, horizontal, vertical)) return true;
        return false;
    }

    /** Host: the screen's widgets in child order (what the launcher lists, clicks and types into). */
    public List<class_339> hostWidgets() {
        List<class_339> out = new ArrayList<>();
        for (class_364 child : children) if (child instanceof class_339 widget) out.add(widget);
        return out;
    }

    /** Host: a key press (GLFW key name, e.g. ESCAPE, ENTER) on this screen, as the game delivers it. */
    public boolean hostKey(String keyName) { return method_25404(new class_11908(class_3675.hostKeyCode(keyName), 0, 0)); }

    /** Host: one frame of this screen, background then render. */
    public void hostRender(class_332 context, float delta) {
        method_25420(context, -1, -1, delta);
        method_25394(context, -1, -1, delta);
    }

    /** Host (Fabric Screens.getButtons): a live list of the widgets among the drawables; adding one adds a child. */
    public List<class_339> hostButtons() {
        return new AbstractList<>() {
            private List<class_339> view() {
                List<class_339> out = new ArrayList<>();
                for (class_4068 d : drawables) if (d instanceof class_339 w) out.add(w);
                return out;
            }
            @Override public class_339 get(int i) { return view().get(i); }
            @Override public int size() { return view().size(); }
            @Override public void add(int i, class_339 w) { method_37063(w); }
            @Override public class_339 remove(int i) { class_339 w = get(i); drawables.remove(w); children.remove(w); return w; }
        };
    }
}
