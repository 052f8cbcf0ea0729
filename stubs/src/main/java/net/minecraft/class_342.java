// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.function.Consumer;

/** Text field: text (cursor at the end), max length, editable, change listener, placeholder. */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> listener;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); this.font = font; }

    public String method_1882() { return text; }
    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (listener != null) listener.accept(text);
    }
    public void method_1880(int max) { maxLength = max; if (text.length() > max) method_1852(text); }
    public void method_1888(boolean value) { editable = value; }
    public void method_1863(Consumer<String> value) { listener = value; }
    public void method_47404(class_2561 value) { placeholder = value; }
    /**
     * The typed text is always appended at the end, since this stub keeps the cursor there.
     */
    public void method_1867(String typed) { if (editable && text.length() < maxLength) method_1852(text + typed); }

    @Override public void method_25348(double mx, double my) { method_25365(true); }

    /**
     * Backspace (GLFW 259) is the only key handled, and it deletes the last character, while
     * Minecraft's text field also handles arrows, delete, selection and paste.
     */
    @Override public boolean method_25404(int key, int scancode, int modifiers) {
        if (!method_25370() || !editable || key != 259 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        if (!text.isEmpty()) context.method_25303(font, text, x + 4, y + (method_25364() - 8) / 2, 0xFFE0E0E0);
        else if (placeholder != null) context.method_27535(font, placeholder, x + 4, y + (method_25364() - 8) / 2, 0xFF707070);
    }

    @Override public String hostKind() { return "text field"; }
    @Override public String hostLabel() { return text + " (" + super.hostLabel() + ")"; }
    @Override public boolean hostType(String typed) {
        if (!editable || !hostClick()) return false;
        for (char c : typed.toCharArray()) method_1867(String.valueOf(c));
        return true;
    }
}
