/*
 * Edits a list of story effects one at a time on private copies, and writes them back into the
 * caller's list only after a successful save. The constructor copies the non-null effects into
 * working, which is never empty, and index selects the effect shown in the text fields. Each
 * navigation action copies the field contents into the current effect with saveFields(false),
 * changes index and rebuilds the widgets through method_25426. Saving validates each effect and
 * then the whole batch with StoryEffects. Any failure leaves the caller's list untouched and
 * replaces the header counter with the error message.
 */
package dev.whiteout.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class StoryEffectsScreen extends class_437 {
    private final class_437 parent;
    /**
     * Caller-owned list; only saveAndClose changes it, by clearing and refilling it.
     */
    private final List<StoryEffects.Effect> targetList;
    private final List<StoryEffects.Effect> working = new ArrayList<>();
    private int index;
    /**
     * Shown in the header instead of the "n / m" counter while non-empty; reset on every rebuild
     * and every saveFields call.
     */
    private String error = "";

    private class_4185 typeButton;
    private class_342 target;
    private class_342 text;
    private class_342 speaker;
    private class_342 volume;
    private class_342 pitch;

    public StoryEffectsScreen(class_437 parent, List<StoryEffects.Effect> effects) {
        super(UiLanguage.text("Whiteout · Story Actions"));
        this.parent = parent;
        this.targetList = effects;
        if (effects != null) {
            for (StoryEffects.Effect effect : effects) {
                if (effect != null) working.add(effect.copy());
            }
        }
        // Guarantees current() always has an element to return, even for a null or all-null input
        // list.
        if (working.isEmpty()) working.add(new StoryEffects.Effect());
    }

    @Override
    protected void method_25426() {
        // move, add and remove call this method to show the newly selected effect, so it rebuilds
        // all widgets from the current effect each time.
        method_37067();
        error = "";
        // Panel is at most 620 wide with 12px margins; on a 400-wide screen it is 376 wide and
        // starts at x=12.
        int panel = Math.min(620, this.field_22789 - 24);
        int x = (this.field_22789 - panel) / 2;
        int y = Math.max(24, (this.field_22790 - 260) / 2);
        int half = (panel - 6) / 2;

        StoryEffects.Effect effect = current();
        // Saves typed text first so cycling doesn't lose edits, then moves to the next Type by
        // ordinal, wrapping SOUND back to DIALOGUE. The captured effect stays current because
        // index only changes in actions that rebuild the screen.
        typeButton = method_37063(class_4185.method_46430(typeLabel(), b -> {
                    saveFields(false);
                    StoryEffects.Type[] values = StoryEffects.Type.values();
                    effect.type = values[(effect.type.ordinal() + 1) % values.length];
                    b.method_25355(typeLabel());
                })
                .method_46434(x, y + 28, panel, 20)
                .method_46431());

        // Maximum lengths match the caps that Effect.validate enforces.
        target = field(x, y + 64, panel, "ID / канал / sound id", effect.target, 160);
        text = field(x, y + 100, panel, "Текст / objective update", effect.text, 1024);
        speaker = field(x, y + 136, panel, "Говорящий (для Radio)", effect.speaker, 160);
        volume = field(x, y + 172, half, "Громкость", format(effect.volume), 12);
        pitch = field(x + half + 6, y + 172, half, "Pitch", format(effect.pitch), 12);

        int navY = y + 202;
        // Five equal slots across the panel with 6px gaps: for a 376-wide panel step is 76 and
        // each button is 70 wide.
        int step = (panel + 6) / 5;
        method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> move(-1)).method_46434(x, navY, step - 6, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> move(1)).method_46434(x + step, navY, step - 6, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("+"), b -> add()).method_46434(x + step * 2, navY, step - 6, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("−"), b -> remove()).method_46434(x + step * 3, navY, step - 6, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Сохранить"), b -> saveAndClose()).method_46434(x + step * 4, navY, step - 6, 20).method_46431());
    }

    private class_342 field(int x, int y, int w, String hint, String value, int max) {
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(hint));
        f.method_1880(max);
        f.method_1852(value == null ? "" : value);
        method_37063(f);
        return f;
    }

    /**
     * Clamps index into range before reading, so a stale index still selects a valid effect.
     */
    private StoryEffects.Effect current() {
        index = Math.max(0, Math.min(index, working.size() - 1));
        return working.get(index);
    }

    private class_2561 typeLabel() {
        return UiLanguage.text("Тип: " + current().type);
    }

    /**
     * Returns true without touching the effect before the first build, when the fields don't exist
     * yet. Target and speaker are trimmed, but text is kept exactly as typed. Unparseable volume
     * or pitch keeps the previous value, and normalize then clamps. With strict it also validates
     * and stores the error message; every caller here passes false.
     */
    private boolean saveFields(boolean strict) {
        StoryEffects.Effect effect = current();
        error = "";
        if (target == null) return true;
        effect.target = target.method_1882().trim();
        effect.text = text.method_1882();
        effect.speaker = speaker.method_1882().trim();
        effect.volume = parseFloat(volume.method_1882(), effect.volume);
        effect.pitch = parseFloat(pitch.method_1882(), effect.pitch);
        effect.normalize();
        if (strict) {
            try {
                effect.validate();
            } catch (Exception e) {
                error = e.getMessage();
                return false;
            }
        }
        return true;
    }

    /**
     * An out-of-range move still saves the fields but doesn't rebuild.
     */
    private void move(int delta) {
        saveFields(false);
        int next = index + delta;
        if (next < 0 || next >= working.size()) return;
        index = next;
        method_25426();
    }

    /**
     * Inserts a blank effect right after the current one and selects it. At the limit it only sets
     * error, which stays visible because no rebuild follows.
     */
    private void add() {
        saveFields(false);
        if (working.size() >= StoryEffects.MAX_EFFECTS) {
            error = "Лимит: " + StoryEffects.MAX_EFFECTS;
            return;
        }
        working.add(index + 1, new StoryEffects.Effect());
        index++;
        method_25426();
    }

    /**
     * Fields aren't saved because the current effect is discarded. Removing the only effect
     * replaces it with a blank one, keeping working non-empty; otherwise the selection moves to
     * the following effect, or to the previous one if the last was removed.
     */
    private void remove() {
        if (working.size() <= 1) {
            working.clear();
            working.add(new StoryEffects.Effect());
            index = 0;
        } else {
            working.remove(index);
            index = Math.min(index, working.size() - 1);
        }
        method_25426();
    }

    private void saveAndClose() {
        if (!saveFields(false)) return;
        List<StoryEffects.Effect> out = new ArrayList<>();
        for (StoryEffects.Effect effect : working) {
            // A single fully blank effect counts as no effects and is skipped, whatever its type,
            // so saving an untouched editor writes an empty list; with two or more effects, blank
            // ones are validated and rejected.
            if (working.size() == 1 && effect.target.isBlank() && effect.text.isBlank() && effect.speaker.isBlank()) continue;
            try {
                effect.validate();
            } catch (Exception e) {
                error = e.getMessage();
                return;
            }
            // Stores copies so the caller's list shares no objects with working.
            out.add(effect.copy());
        }
        try {
            // Batch-level rules: list size and at most one DIALOGUE or SCENE.
            StoryEffects.validate(out);
        } catch (Exception e) {
            error = e.getMessage();
            return;
        }
        targetList.clear();
        targetList.addAll(out);
        field_22787.method_1507(parent);
    }

    /**
     * Accepts a comma as decimal separator, so "0,5" gives 0.5; blank, malformed or non-finite
     * input returns fallback.
     */
    private static float parseFloat(String text, float fallback) {
        try {
            float value = Float.parseFloat(text.trim().replace(',', '.'));
            return Float.isFinite(value) ? value : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String format(float value) {
        // Locale.ROOT keeps a dot as separator, so 1 becomes "1.00" and parseFloat reads it back.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        int panel = Math.min(620, this.field_22789 - 24);
        int x = (this.field_22789 - panel) / 2;
        // Same layout math as method_25426, so the header lines up with the widgets.
        int y = Math.max(24, (this.field_22790 - 260) / 2);
        context.method_27534(field_22793,
                UiLanguage.text(error.isEmpty() ? "STORY ACTION " + (index + 1) + " / " + working.size() : error),
                field_22789 / 2, y + 5, error.isEmpty() ? 0xFFD9F4FF : 0xFFFF9999);
        label(context, target, "Цель действия");
        label(context, text, "Доп. текст");
        label(context, speaker, "Говорящий");
        label(context, volume, "Volume (Sound)");
        label(context, pitch, "Pitch (Sound)");
    }

    private void label(class_332 context, class_342 field, String label) {
        // Draws the caption 10px above the given field's top-left corner.
        context.method_27535(field_22793, UiLanguage.text(label), field.method_46426(), field.method_46427() - 10, 0xFF8FA6B2);
    }

    @Override
    public void method_25419() {
        // Closing discards all edits in working; the caller's list changes only through
        // saveAndClose.
        field_22787.method_1507(parent);
    }
}
