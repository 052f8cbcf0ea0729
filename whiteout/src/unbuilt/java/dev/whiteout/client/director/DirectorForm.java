/*
 * Base for director sub-screens: it centres a column at most 600 wide, registers labelled text
 * fields and buttons, and draws each field's label above it. Button actions run inside a catch
 * that turns any exception into a red message in the title spot, and number() feeds that path by
 * throwing on text that is not a finite number. layout() clears the widgets and tracked fields, so
 * it comes before any field() or button() call in a rebuild.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.UiLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

abstract class DirectorForm extends class_437 {
    protected final class_437 parent;
    private final List<class_342> fields = new ArrayList<>();
    /**
     * Last typed text per field label; fields sharing a label share one draft.
     */
    private final Map<String, String> drafts = new HashMap<>();
    protected int x, w;
    protected String error = "";

    DirectorForm(class_437 parent, String title) { super(UiLanguage.text(title)); this.parent = parent; }
    protected void layout() { method_37067(); fields.clear(); w = Math.min(600, field_22789 - 24); x = (field_22789 - w) / 2; }
    protected class_342 field(int px, int y, int fw, String label, String value) {
        class_342 box = new class_342(field_22793, px, y, fw, 20, UiLanguage.text(label)); box.method_1880(160); box.method_1852(drafts.getOrDefault(label, value)); fields.add(box); method_37063(box); return box;
    }
    protected void button(int px, int y, int bw, String label, Runnable action) {
        // An exception without a message shows a fixed fallback text instead.
        method_37063(class_4185.method_46430(UiLanguage.text(label), b -> { try { action.run(); } catch (Exception e) { error = e.getMessage() == null ? "Проверь значения" : e.getMessage(); } }).method_46434(px, y, bw, 20).method_46431());
    }
    protected static double number(class_342 box) {
        // Text that does not parse throws NumberFormatException here, and NaN or infinities are
        // rejected next; both reach the button's catch.
        double value = Double.parseDouble(box.method_1882().trim().replace(',', '.'));
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Число должно быть конечным");
        return value;
    }
    // Keeps typed field text by label so it survives the rebuild on resize.
    @Override public void method_25410(class_310 c, int width, int height) { for (class_342 box : fields) drafts.put(box.method_25369().getString(), box.method_1882()); super.method_25410(c, width, height); }
    @Override public void method_25419() { field_22787.method_1507(parent); }
    /**
     * Labels are trimmed to each field's width and drawn 10 px above it; a non-empty error
     * replaces the title.
     */
    @Override public void method_25394(class_332 g, int mx, int my, float delta) { method_25420(g, mx, my, delta); super.method_25394(g, mx, my, delta); g.method_27534(field_22793, error.isEmpty() ? field_22785 : UiLanguage.text(field_22793.method_27523(UiLanguage.tr(error), w)), field_22789 / 2, 10, error.isEmpty() ? 0xFFD6EEF4 : 0xFFFF9999); for (class_342 box : fields) g.method_27535(field_22793, UiLanguage.text(field_22793.method_27523(UiLanguage.tr(box.method_25369().getString()), box.method_25368())), box.method_46426(), box.method_46427() - 10, 0xFF9DB6C2); }
}
