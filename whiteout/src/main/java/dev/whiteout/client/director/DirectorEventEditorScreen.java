/*
 * Form screen that builds one event and appends it to the scene handed over by
 * DirectorEditorScreen. A type button cycles through the event types other than ACTOR_ ones. Text
 * fields collect the time in seconds, a value, a target and an extra string, and two toggles set
 * looping and dialogue auto-close. The auto-close controls only work while the type is DIALOGUE,
 * and refreshDialogueControls keeps them in step after each type or toggle change. Saving writes
 * through DirectorLibrary, moves the parent's cursor to the event's tick and returns to the
 * parent; a failed save takes the event back out and stays here.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorEventEditorScreen extends class_437 {
    private final DirectorEditorScreen parent;
    private final DirectorScene scene;
    private DirectorScene.EventType type;
    private class_342 time;
    private class_342 value;
    private class_342 target;
    private class_342 extra;
    private class_342 duration;
    private class_4185 typeButton;
    private class_4185 loopButton;
    private class_4185 autoCloseButton;
    private boolean loop;
    private boolean autoClose;
    /**
     * Tick taken from the parent's cursor, never negative. It seeds the time field and is the
     * fallback when that field cannot be parsed.
     */
    private final int initialTick;

    public DirectorEventEditorScreen(DirectorEditorScreen parent, DirectorScene scene, int tick) {
        super(UiLanguage.text("Whiteout Director · Event"));
        this.parent = parent;
        this.scene = scene;
        this.type = DirectorScene.EventType.MESSAGE;
        this.loop = false;
        this.autoClose = false;
        this.initialTick = Math.max(0, tick);
    }

    @Override protected void method_25426() {
        // The form is centred on screen with its top at least 24 pixels down. half is the width of
        // each of the two columns, which are separated by 8 pixels.
        int panel = Math.min(520, field_22789 - 28); int x = (field_22789 - panel) / 2; int y = Math.max(24, field_22790 / 2 - 175); int half = panel / 2 - 4;
        typeButton = method_37063(class_4185.method_46430(typeLabel(), b -> {
            // cycle through event types, skipping actor events
            DirectorScene.EventType[] values = Arrays.stream(DirectorScene.EventType.values())
                .filter(v -> !v.name().startsWith("ACTOR_")).toArray(DirectorScene.EventType[]::new);
            // If the current type is not in the filtered list, current stays 0 and the next press
            // jumps to the second entry.
            int current = 0;
            for (int i = 0; i < values.length; i++) if (values[i] == type) { current = i; break; }
            // The modulo wraps the last type back to the first.
            type = values[(current + 1) % values.length];
            b.method_25355(typeLabel()); refreshDialogueControls();
        }).method_46434(x, y, panel, 20).method_46431());
        time = field(x, y + 42, half, "Время, сек", String.format(Locale.ROOT, "%.2f", initialTick / 20D));
        value = field(x + half + 8, y + 42, half, "Значение", "");
        target = field(x, y + 86, half, "Target / UUID / speaker", "");
        extra = field(x + half + 8, y + 86, half, "Extra / radio channel", "");
        loopButton = method_37063(class_4185.method_46430(loopLabel(), b -> { loop = !loop; b.method_25355(loopLabel()); }).method_46434(x, y + 120, half, 20).method_46431());
        autoCloseButton = method_37063(class_4185.method_46430(autoCloseLabel(), b -> { autoClose = !autoClose; b.method_25355(autoCloseLabel()); refreshDialogueControls(); }).method_46434(x + half + 8, y + 120, half, 20).method_46431());
        // "3.0" seconds matches the 60-tick fallback that save uses when this text cannot be
        // parsed.
        duration = field(x, y + 164, panel, "Автозакрытие после печати, сек", "3.0");
        method_37063(class_4185.method_46430(UiLanguage.text("Добавить событие"), b -> save()).method_46434(x, y + 198, half, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Назад"), b -> field_22787.method_1507(parent)).method_46434(x + half + 8, y + 198, half, 20).method_46431());
        // Applied once after layout so the auto-close controls match the initial type before any
        // button is pressed.
        refreshDialogueControls();
    }

    private void refreshDialogueControls() {
        boolean dialogue = type == DirectorScene.EventType.DIALOGUE;
        // The null checks cover calls made before layout has created these widgets.
        if (autoCloseButton != null) autoCloseButton.field_22763 = dialogue;
        if (duration != null) duration.method_1888(dialogue && autoClose);
    }

    private class_342 field(int x, int y, int w, String hint, String text) {
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(hint));
        // A 512-character limit leaves room for long values such as UUIDs or dialogue IDs.
        f.method_1880(512); f.method_1852(text); method_37063(f); return f;
    }
    private class_2561 typeLabel() { return UiLanguage.text("Тип: " + type.name()); }
    private class_2561 loopLabel() { return UiLanguage.text("Loop: " + (loop ? "ON" : "OFF")); }
    private class_2561 autoCloseLabel() { return UiLanguage.text("Диалог авто: " + (autoClose ? "ON" : "OFF")); }

    private void save() {
        // An unreadable time falls back to the tick the screen was opened with.
        int tick = parseTick(time.method_1882(), initialTick);
        DirectorScene.Event e = new DirectorScene.Event(tick, type, value.method_1882().trim(), target.method_1882().trim(), extra.method_1882().trim());
        e.loop = loop;
        // Auto-close and its duration are stored only for DIALOGUE events, so a toggle left on
        // while another type is selected has no effect.
        if (type == DirectorScene.EventType.DIALOGUE && autoClose) {
            e.autoClose = true; e.durationTicks = parseDuration(duration.method_1882(), 60);
        }
        scene.events.add(e); scene.normalize();
        // If the save fails, the event is removed again so the in-memory scene matches the stored
        // one.
        if (!DirectorLibrary.save(scene)) { scene.events.remove(e); Bridge.message("Director: событие не сохранено, проверь latest.log"); return; }
        // The parent's cursor moves to the new event's tick before it is shown again.
        parent.refreshFrom(scene, tick); field_22787.method_1507(parent);
    }
    private static int parseTick(String text, int fallback) { try { return Math.max(0, (int)Math.round(Double.parseDouble(text.trim().replace(',', '.')) * 20D)); } catch (Exception ignored) { return fallback; } }
    /**
     * Same parsing as parseTick but with a minimum of 1 tick, for example "0" → 1 and "2,5" → 50.
     */
    private static int parseDuration(String text, int fallback) { try { return Math.max(1, (int)Math.round(Double.parseDouble(text.trim().replace(',', '.')) * 20D)); } catch (Exception ignored) { return fallback; } }
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        method_25420(g, mx, my, delta); super.method_25394(g, mx, my, delta);
        // This must repeat the layout arithmetic in method_25426 so the labels line up with the
        // fields.
        int panel = Math.min(520, field_22789 - 28); int x = (field_22789 - panel) / 2; int y = Math.max(24, field_22790 / 2 - 175);
        g.method_27534(field_22793, UiLanguage.text("Whiteout Director · событие"), field_22789 / 2, y - 18, 0xFFE7F6FF);
        g.method_27535(field_22793, UiLanguage.text("Время (сек)"), x, y + 30, 0xFF91AAB6);
        g.method_27535(field_22793, UiLanguage.text("Значение / ID диалога"), x + panel / 2 + 4, y + 30, 0xFF91AAB6);
        g.method_27535(field_22793, UiLanguage.text("Target: UUID для Easy NPC; speaker для RADIO"), x, y + 74, 0xFF91AAB6);
        g.method_27535(field_22793, UiLanguage.text("Extra: канал для RADIO"), x + panel / 2 + 4, y + 74, 0xFF91AAB6);
        if (type == DirectorScene.EventType.DIALOGUE) g.method_27535(field_22793, UiLanguage.text("Авто-режим: текст печатается как обычно и сам исчезает; катсцена не останавливается."), x, y + 150, 0xFF7F9AA7);
        else g.method_27535(field_22793, UiLanguage.text("Для NPC анимации: value = имя анимации, target = UUID."), x, y + 150, 0xFF7F9AA7);
    }
    /**
     * Closing returns to the parent without adding an event.
     */
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
