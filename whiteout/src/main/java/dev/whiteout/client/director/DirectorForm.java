/*
 * Base for the director's editor screens: it gives a centered column, text fields, buttons and one
 * error line drawn in place of the title. Subclasses call layout() at the start of each rebuild
 * and then add widgets with field() and button(). Button actions run inside a catch, so a thrown
 * exception becomes error text instead of propagating. Field text is copied into drafts in
 * method_25410, and field() prefers a draft stored under its label over the value passed in.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.UiLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

abstract class DirectorForm extends class_437 {
    protected final class_437 parent;
    protected int x;
    protected int w;
    protected String error = "";
    private final List<class_342> fields = new ArrayList<>();
    private final Map<String, String> drafts = new HashMap<>();

    DirectorForm(class_437 parent, String title) {
        super(UiLanguage.text(title));
        this.parent = parent;
    }

    protected void layout() {
        this.method_37067();
        this.fields.clear();
        // Caps the column at 600 and centers it: field_22789 = 800 gives w = 600 and x = 100,
        // while 400 gives w = 376 and x = 12.
        this.w = Math.min(600, this.field_22789 - 24);
        this.x = (this.field_22789 - this.w) / 2;
    }

    protected class_342 field(int left, int top, int width, String label, String value) {
        class_342 textField = new class_342(this.field_22793, left, top, width, 20, UiLanguage.text(label));
        textField.method_1880(160);
        textField.method_1852(this.drafts.getOrDefault(label, value));
        this.fields.add(textField);
        this.method_37063(textField);
        return textField;
    }

    protected void button(int left, int top, int width, String label, Runnable action) {
        this.method_37063(class_4185.method_46430(UiLanguage.text(label), button -> {
            try {
                action.run();
            } catch (Exception exception) {
                // Uses the exception's message, or a fixed fallback when the message is null.
                this.error = exception.getMessage() == null ? "Проверь значения" : exception.getMessage();
            }
        }).method_46434(left, top, width, 20).method_46431());
    }

    protected static double number(class_342 field) {
        // A comma is accepted as the decimal point, so " 2,5 " gives 2.5; unparsable text throws
        // NumberFormatException, which button() turns into the error line.
        double value = Double.parseDouble(field.method_1882().trim().replace(',', '.'));
        // "NaN" and "Infinity" parse without error, so they are rejected here.
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Число должно быть конечным");
        }
        return value;
    }

    @Override
    public void method_25410(int width, int height) {
        for (class_342 field : this.fields) {
            // Each field's current text is stored under its method_25369 string before super runs.
            this.drafts.put(field.method_25369().getString(), field.method_1882());
        }
        super.method_25410(width, height);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        this.method_25420(graphics, mouseX, mouseY, delta);
        super.method_25394(graphics, mouseX, mouseY, delta);
        // While error is non-empty, it replaces the title after passing through UiLanguage.tr and
        // method_27523 with width w, and it is drawn in a different color.
        graphics.method_27534(this.field_22793, this.error.isEmpty() ? this.field_22785
                : UiLanguage.text(this.field_22793.method_27523(UiLanguage.tr(this.error), this.w)), this.field_22789 / 2, 10,
                this.error.isEmpty() ? 0xFFD6EEF4 : 0xFFFF9999);
        for (class_342 field : this.fields) {
            // Each field's label is drawn 10 above the field's method_46427, limited by the
            // field's method_25368.
            graphics.method_27535(this.field_22793,
                    UiLanguage.text(this.field_22793.method_27523(UiLanguage.tr(field.method_25369().getString()), field.method_25368())),
                    field.method_46426(), field.method_46427() - 10, 0xFF9DB6C2);
        }
    }
}
