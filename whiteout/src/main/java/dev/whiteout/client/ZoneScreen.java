/*
 * Builds and runs a zone editor: a paged list of zones from Bridge.snapshot on the left, and
 * tabbed forms on the right for one draft Zone. method_25426 rebuilds every widget from the draft
 * on each change, so nearly every action first calls read() to pull the current tab's typed text
 * into the draft. read() parses only the fields of the current page, and its parse errors go up to
 * the caller. The button wrapper or changePage turn those errors into the message stored in error.
 * Saving, deleting, teleporting and event tests go through Bridge and ZoneEvents, while
 * method_25394 draws the stripes, labels and status lines.
 */
package dev.whiteout.client;

import dev.whiteout.EventPity;
import dev.whiteout.MusicCatalog;
import dev.whiteout.Zone;
import dev.whiteout.client.forest.ForestScreen;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleConsumer;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ZoneScreen extends class_437 {
    /**
     * The zone being edited, or null when none is chosen; it is only sent out through Bridge.save,
     * and the page builders and read() all depend on it being non-null.
     */
    private Zone draft;
    /**
     * Selected tab index from 0 to 6; read() uses it to decide which field labels to parse, so it
     * must not change before read() has run.
     */
    private int page = 0;
    private int listPage = 0;
    /**
     * Index of the event shown on tab 3, cycled modulo Zone.EVENT_COUNT.
     */
    private int eventIndex = 0;
    /**
     * Message shown in place of the title when it is not empty; tab changes, saving and selecting
     * a zone set it back to empty.
     */
    private String error = "";
    private boolean confirmDelete = false;
    /**
     * Text fields of the current page, keyed by their untranslated label; cleared and refilled on
     * every rebuild, so get() can only see the visible page.
     */
    private final Map<String, class_342> fields = new HashMap<>();
    private int left;
    private int top;
    private int panel;

    public ZoneScreen() { super(UiLanguage.text("МЕТЕОРЕЗОНАТОР")); }

    @Override protected void method_25426() {
        /* Fixed sidebar and tabs; the content width follows the screen width. */
        left = Math.max(8, (field_22789 - 640) / 2);
        top = Math.max(16, (field_22790 - 250) / 2);
        panel = left + 144;
        // fields is cleared here so that labels from the previous page cannot satisfy get() after
        // a tab switch.
        method_37067(); fields.clear();
        // read() runs before the language toggle so that typed but unsaved text survives the
        // rebuild under the new labels.
        button(Math.max(8, field_22789 - 166), 4, 158, UiLanguage.toggleLabel(), () -> { read(); UiLanguage.toggle(); method_25426(); });
        // A new zone starts as a cuboid with cold 0.35; its centre and both corners come from the
        // player, and when there is no player those helpers return without changing the draft.
        button(left, top, 132, "+ Новая зона", () -> { draft = new Zone(); draft.cold = 0.35f; draft.cuboid = true; position(); cornerPosition(true); cornerPosition(false); page = 0; error = ""; confirmDelete = false; method_25426(); });
        var zones = Bridge.snapshot.zones; int start = listPage * 6;
        // If zones were removed and the current list page is now past the end, it steps back
        // exactly one page; with 6 zones on list page 1, start 6 >= 6 gives listPage 0 and start
        // 0.
        if (start >= zones.size() && listPage > 0) start = --listPage * 6;
        for (int i = start; i < Math.min(start + 6, zones.size()); i++) {
            Zone z = zones.get(i); String label = (draft != null && draft.id.equals(z.id) ? "> " : "") + z.name;
            // Choosing a zone edits z.copy() and not the snapshot entry, goes back to tab 0, and
            // disarms a pending delete.
            button(left, top + 26 + (i - start) * 23, 132, label, () -> { draft = z.copy(); page = 0; error = ""; confirmDelete = false; method_25426(); });
        }
        button(left, top + 169, 63, "←", () -> { read(); listPage = Math.max(0, listPage - 1); method_25426(); });
        // Only moves forward when the next page has at least one zone; with 7 zones, (0 + 1) * 6 =
        // 6 < 7 allows page 1, and (1 + 1) * 6 = 12 does not allow page 2.
        button(left + 69, top + 169, 63, "→", () -> { read(); if ((listPage + 1) * 6 < zones.size()) listPage++; method_25426(); });
        button(left, top + 197, 63, "Закрыть", this::method_25419);
        button(left + 69, top + 197, 63, "Лес: цикл", () -> field_22787.method_1507(new ForestScreen(this)));
        if (draft == null) return;
        // The form width is clamped to between 140 and 450; at width 854 it is min(450, 854 - 251
        // - 12) = 450.
        int w = Math.max(140, Math.min(450, field_22789 - panel - 12));
        String[] tabs = {"Зона", "Погода", "Звук", "Событ.", "Холод", "Жуть", "Глаза"};
        for (int i = 0; i < tabs.length; i++) {
            int tab = i;
            // Each tab gets an equal share of w: with w = 450 and 7 tabs, tab 1 starts at panel +
            // 64 and every tab is 450 / 7 - 2 = 62 wide.
            button(panel + i * w / tabs.length, top, w / tabs.length - 2, tabs[i], () -> changePage(tab));
        }

        if (page == 0) {
            field("Имя", draft.name, panel, top + 40, w * 2 / 3 - 4, 48);
            button(panel + w * 2 / 3, top + 40, w / 3, "Зона: " + (draft.enabled ? "ВКЛ" : "ВЫКЛ"), () -> { read(); draft.enabled = !draft.enabled; method_25426(); });
            // Only when going from sphere to cuboid are the corners derived from centre ± radius
            // and floored: x = 10.5 with radius 3 gives x1 = 7 and x2 = 13.
            button(panel, top + 65, w / 2 - 3, "Форма: " + (draft.cuboid ? "ОТ → ДО (блоки)" : "СФЕРА"), () -> { read(); if (!draft.cuboid) { draft.x1 = Math.floor(draft.x - draft.radius); draft.y1 = Math.floor(draft.y - draft.radius); draft.z1 = Math.floor(draft.z - draft.radius); draft.x2 = Math.floor(draft.x + draft.radius); draft.y2 = Math.floor(draft.y + draft.radius); draft.z2 = Math.floor(draft.z + draft.radius); } draft.cuboid = !draft.cuboid; draft.updateCenter(); method_25426(); });
            // validate() runs before the teleport, so an invalid draft throws and the wrapper sets
            // the error rather than teleporting.
            button(panel + w / 2, top + 65, w / 2, "Переместиться в зону", () -> { read(); draft.validate(); Bridge.teleport(draft); error = ""; });
            // Three equal columns with 6-pixel gaps; w = 450 gives cw = 146 and columns at panel,
            // panel + 152 and panel + 304.
            int cw = (w - 12) / 3;
            if (draft.cuboid) {
                field("От: X Y Z", cornerText(true), panel, top + 103, w, 96);
                field("До: X Y Z", cornerText(false), panel, top + 143, w, 96);
                field("Приоритет −999…999", "" + draft.priority, panel, top + 180, cw, 5);
                button(panel + cw + 6, top + 180, cw, "Угол 1: я", () -> { read(); cornerPosition(true); method_25426(); });
                button(panel + 2 * (cw + 6), top + 180, cw, "Угол 2: я", () -> { read(); cornerPosition(false); method_25426(); });
            } else {
                field("X", "" + draft.x, panel, top + 103, cw, 20); field("Y", "" + draft.y, panel + cw + 6, top + 103, cw, 20); field("Z", "" + draft.z, panel + 2 * (cw + 6), top + 103, cw, 20);
                button(panel, top + 133, w, "Центр: моя позиция", () -> { read(); position(); method_25426(); });
                field("Радиус 1–100", "" + draft.radius, panel, top + 180, w / 2 - 4, 8); field("Приоритет −999…999", "" + draft.priority, panel + w / 2 + 4, top + 180, w / 2 - 4, 5);
            }
        } else if (page == 1) {
            slider(panel, top + 28, w, "Туман", draft.fog, v -> draft.fog = (float) v);
            slider(panel, top + 50, w, "Снегопад", draft.snow, v -> draft.snow = (float) v);
            // The slider maps 0..1 onto 12..256 blocks; a distance of 134 becomes (134 - 12) / 244
            // = 0.5, and 0.5 goes back to 134.
            slider(panel, top + 72, w, "Дальность снега", (draft.snowDistance - 12f) / 244.0,
                v -> draft.snowDistance = Math.round(12.0 + v * 244.0));
            // Same mapping over 4..256 blocks, for example 130 gives 0.5.
            slider(panel, top + 94, w, "Видимость", (draft.visibility - 4f) / 252.0,
                v -> draft.visibility = Math.round(4.0 + v * 252.0));
            button(panel, top + 116, w, "Сильнейшая метель: " + (draft.blizzard ? "ДА" : "НЕТ"), () -> { draft.blizzard = !draft.blizzard; method_25426(); });
            button(panel, top + 138, w, "Укрытие: " + (draft.shelter ? "ДА" : "НЕТ"), () -> { draft.shelter = !draft.shelter; method_25426(); });
            // Transition covers 0..20 blocks, so a slider position of 0.25 stores 5.0.
            slider(panel, top + 160, w, "Переход, блоков", draft.transition / 20.0, v -> draft.transition = (float) (v * 20.0));
            button(panel, top + 182, w / 2 - 3, "Границы: " + (draft.showBoundary ? "ВКЛ" : "ВЫКЛ"), () -> { draft.showBoundary = !draft.showBoundary; method_25426(); });
            // Tab 1 has no text fields, so its toggles and the cuts screen do not need read().
            button(panel + w / 2, top + 182, w / 2, "Вырезы: " + draft.exclusions.size(), () -> field_22787.method_1507(new ZoneCutsScreen(this, draft)));
        } else if (page == 2) {
            int libW = Math.max(96, w / 4);
            // Cycles the music index through 0..MusicCatalog.COUNT and wraps from COUNT back to 0.
            button(panel, top + 28, w - libW - 4, "Музыка: " + CustomMusicManager.displayName(draft.music), () -> { read(); draft.music = (draft.music + 1) % (MusicCatalog.COUNT + 1); method_25426(); });
            button(panel + w - libW, top + 28, libW, "Библиотека", () -> { read(); field_22787.method_1507(new MusicLibraryScreen(this)); });
            field("Задержка, сек. 0–3600", "" + draft.delay, panel, top + 70, w, 5);
            slider(panel, top + 97, w, "Музыка, громкость", draft.volume, v -> draft.volume = (float) v);
            slider(panel, top + 122, w, "Метель, громкость", draft.ambientVolume, v -> draft.ambientVolume = (float) v);
            button(panel, top + 147, w, "Повтор: " + (draft.repeat ? "ДА" : "НЕТ"), () -> { read(); draft.repeat = !draft.repeat; method_25426(); });
            button(panel, top + 172, w, "Ветер / эмбиент: " + (draft.ambience ? "ДА" : "НЕТ"), () -> { read(); draft.ambience = !draft.ambience; method_25426(); });
        }
        if (page == 3) {
            var e = draft.event(eventIndex);
            button(panel, top + 28, w, Zone.EVENT_NAMES[eventIndex] + " →", () -> { read(); eventIndex = (eventIndex + 1) % Zone.EVENT_COUNT; method_25426(); });
            button(panel, top + 50, w / 2 - 3, "Событие: " + (e.enabled ? "ВКЛ" : "ВЫКЛ"), () -> { read(); e.enabled = !e.enabled; method_25426(); });
            button(panel + w / 2, top + 50, w / 2, "Повтор: " + (e.repeat ? "ДА" : "НЕТ"), () -> { read(); e.repeat = !e.repeat; method_25426(); });
            slider(panel, top + 72, w, "Шанс", e.chance, v -> e.chance = (float) v);
            int pityToggle = w / 4;
            int pityValues = w * 2 / 5;
            button(panel, top + 94, pityToggle - 3, "Pity: " + (e.pityEnabled ? "ВКЛ" : "ВЫКЛ"),
                () -> { read(); e.pityEnabled = !e.pityEnabled; method_25426(); });
            // Pity percentages are stored as 0..100 and shown as 0..1, so 25 gives 0.25; the
            // returned slider's field_22763 follows e.pityEnabled on every rebuild.
            slider(panel + pityToggle, top + 94, pityValues - 3, "Бонус/промах", e.pityBonusPerMiss / 100.0,
                v -> e.pityBonusPerMiss = Math.round(v * 100.0)).field_22763 = e.pityEnabled;
            slider(panel + pityToggle + pityValues, top + 94, w - pityToggle - pityValues,
                "Макс. шанс", e.pityMaxChance / 100.0,
                v -> e.pityMaxChance = Math.round(v * 100.0)).field_22763 = e.pityEnabled;
            field("Задержка 0–3600 с", "" + e.delay, panel, top + 127, w / 2 - 3, 5);
            field("Интервал 5–3600 с", "" + e.interval, panel + w / 2, top + 127, w / 2, 5);
            button(panel, top + 150, w / 2 - 3, "Once: " + (e.once ? "ДА" : "НЕТ"), () -> { read(); e.once = !e.once; method_25426(); });
            button(panel + w / 2, top + 150, w / 2, "Conditions / Actions", () -> { read(); field_22787.method_1507(new StoryRulesScreen(this, e.conditions, e.actions)); });
            int debugW = (w - 8) / 3;
            // The events reset skips read(), because it neither touches the draft's fields nor rebuilds.
            button(panel, top + 172, debugW, "Сброс событий", () -> Bridge.resetEvents(draft.id));
            button(panel + debugW + 4, top + 172, debugW, "Сброс pity", () -> {
                read();
                // Clears the pity counter for the shown event type and not per zone, then shows a
                // confirmation through the error line.
                EventPity.resetType(eventIndex);
                error = "Pity сброшен для: " + Zone.EVENT_NAMES[eventIndex];
                method_25426();
            });
            // The test gets a validated copy, so later edits to the draft do not reach the running
            // test.
            button(panel + 2 * (debugW + 4), top + 172, w - 2 * (debugW + 4), "Проверить сейчас", () -> { read(); draft.validate(); ZoneEvents.test(eventIndex, draft.copy()); });
        }
        if (page == 4) {
            slider(panel, top + 28, w, "Сила холода", draft.cold, v -> draft.cold = (float) v);
            // These two options are sent straight to Bridge and are not part of the draft; each
            // sends the current value of the other option unchanged.
            button(panel, top + 56, w, "Выносливость в мире: " + (Bridge.snapshot.staminaEnabled ? "ДА" : "НЕТ"), () -> Bridge.survivalOption(!Bridge.snapshot.staminaEnabled, Bridge.snapshot.creativeSurvivalTest));
            button(panel, top + 84, w, "Тест в креативе: " + (Bridge.snapshot.creativeSurvivalTest ? "ДА" : "НЕТ"), () -> Bridge.survivalOption(Bridge.snapshot.staminaEnabled, !Bridge.snapshot.creativeSurvivalTest));
            button(panel, top + 112, w, "Тест: холод +25%", () -> {
                // Refuses unless creative testing is on and reports this through error.
                if (!Bridge.snapshot.creativeSurvivalTest) { error = "Сначала включи тест в креативе"; return; }
                var meter = SurvivalState.meter;
                // Raises the meter by a quarter and caps it at 1, so 0.9 becomes 1.0.
                meter.cold = Math.min(1f, meter.cold + 0.25f);
            });
            button(panel, top + 140, w, "Сброс холода и выносливости", SurvivalState::reset);
        }
        if (page == 5) {
            button(panel, top + 28, w, "Тип зоны: " + (draft.eerie ? "ЖУТКАЯ" : "ОБЫЧНАЯ"), () -> { read(); draft.eerie = !draft.eerie; method_25426(); });
            slider(panel, top + 62, w, "Жуткие звуки, громкость", draft.eerieVolume, v -> draft.eerieVolume = (float) v);
            field("Интервал звуков 5–600 с", "" + draft.eerieInterval, panel, top + 110, w, 3);
        }
        if (page == 6) {
            button(panel, top + 28, w, "Глаза: " + (draft.lightFixed ? "ЗАДАННЫЕ КООРДИНАТЫ" : "ПЕРЕД ИГРОКОМ"), () -> { read(); draft.lightFixed = !draft.lightFixed; method_25426(); });
            int cw = (w - 12) / 3;
            field("Глаза X", "" + draft.lightX, panel, top + 80, cw, 20); field("Глаза Y", "" + draft.lightY, panel + cw + 6, top + 80, cw, 20); field("Глаза Z", "" + draft.lightZ, panel + 2 * (cw + 6), top + 80, cw, 20);
            // Takes the player's exact coordinates without rounding and also switches to fixed
            // mode.
            button(panel, top + 112, w, "Глаза: моя позиция", () -> { draft.lightX = field_22787.field_1724.method_23317(); draft.lightY = field_22787.field_1724.method_23320(); draft.lightZ = field_22787.field_1724.method_23321(); draft.lightFixed = true; method_25426(); });
            button(panel, top + 142, w, "Проверить глаза", () -> { read(); draft.validate(); ZoneEvents.test(5, draft.copy()); });
        }
        // Any failure in read, validate or save ends up in this catch, so the draft stays in the
        // screen with a message rather than being half saved.
        button(panel, top + 203, w / 2 - 4, "Сохранить", () -> { try { read(); draft.validate(); Bridge.save(draft); error = ""; } catch (Exception exception) { error = "Проверь числа и диапазоны."; } });
        // Deleting takes two clicks. The first click only arms confirmDelete, which is cleared
        // again when a zone is selected or created. It keeps the typed text that parses and arms
        // even when a number does not.
        button(panel + w / 2 + 4, top + 203, w / 2 - 4, confirmDelete ? "Точно удалить?" : "Удалить", () -> {
            if (!confirmDelete) { try { read(); } catch (Exception ignored) { } confirmDelete = true; method_25426(); }
            else { Bridge.delete(draft.id); draft = null; method_25426(); }
        });
    }

    private String cornerText(boolean first) {
        // Formats the corner as the space-separated text that Zone.parseCorner reads back in
        // read().
        return first ? draft.x1 + " " + draft.y1 + " " + draft.z1 : draft.x2 + " " + draft.y2 + " " + draft.z2;
    }

    private void cornerPosition(boolean first) {
        if (field_22787 == null || field_22787.field_1724 == null) return;
        // Corners come from the player's block position, so they are whole numbers, unlike
        // position(), which keeps a decimal.
        class_2338 p = field_22787.field_1724.method_24515();
        if (first) { draft.x1 = p.method_10263(); draft.y1 = p.method_10264(); draft.z1 = p.method_10260(); }
        else { draft.x2 = p.method_10263(); draft.y2 = p.method_10264(); draft.z2 = p.method_10260(); }
        // The draft's dimension is set from the current world each time a corner is taken.
        draft.dimension = field_22787.field_1687.method_27983().method_29177().toString(); draft.updateCenter();
    }

    private void position() {
        if (field_22787 == null || field_22787.field_1724 == null) return;
        // Rounds to one decimal place: 12.34 becomes 123.4, rounds to 123, and gives 12.3.
        draft.x = Math.round(field_22787.field_1724.method_23317() * 10.0) / 10.0;
        draft.y = Math.round(field_22787.field_1724.method_23318() * 10.0) / 10.0;
        draft.z = Math.round(field_22787.field_1724.method_23321() * 10.0) / 10.0;
        draft.dimension = field_22787.field_1687.method_27983().method_29177().toString();
    }

    private void changePage(int p) {
        // If read() throws, page and the fields stay as they were and only the message changes, so
        // the user can correct the bad number.
        try { read(); page = p; error = ""; method_25426(); }
        catch (Exception exception) { error = "Проверь введённые числа."; }
    }

    /**
     * Parses only the current page's fields; a NumberFormatException or a failing parseCorner goes
     * to the caller and leaves earlier assignments in place.
     */
    private void read() {
        if (draft == null) return;
        if (page == 0) {
            draft.name = get("Имя");
            if (draft.cuboid) {
                double[] a = Zone.parseCorner(get("От: X Y Z"));
                double[] b = Zone.parseCorner(get("До: X Y Z"));
                draft.x1 = a[0]; draft.y1 = a[1]; draft.z1 = a[2];
                draft.x2 = b[0]; draft.y2 = b[1]; draft.z2 = b[2];
                draft.updateCenter();
            } else {
                draft.x = Double.parseDouble(get("X")); draft.y = Double.parseDouble(get("Y")); draft.z = Double.parseDouble(get("Z"));
                draft.radius = Float.parseFloat(get("Радиус 1–100"));
            }
            // The priority field exists in both layouts of tab 0, so it is read after either
            // branch.
            draft.priority = Integer.parseInt(get("Приоритет −999…999"));
        } else if (page == 2) draft.delay = Integer.parseInt(get("Задержка, сек. 0–3600"));
        else if (page == 5) draft.eerieInterval = Integer.parseInt(get("Интервал звуков 5–600 с"));
        else if (page == 6) { draft.lightX = Double.parseDouble(get("Глаза X")); draft.lightY = Double.parseDouble(get("Глаза Y")); draft.lightZ = Double.parseDouble(get("Глаза Z")); }
        else if (page == 3) { draft.event(eventIndex).delay = Integer.parseInt(get("Задержка 0–3600 с")); draft.event(eventIndex).interval = Integer.parseInt(get("Интервал 5–3600 с")); }
    }

    /**
     * Values are trimmed before parsing; a label not present on the current page returns null from
     * the map and throws when used.
     */
    private String get(String k) { return fields.get(k).method_1882().trim(); }

    private void field(String label, String text, int x, int y, int w, int max) {
        // Text fields are 20 pixels high and capped at max characters; they are stored under the
        // untranslated label so that read() finds them in both languages.
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(label)); f.method_1880(max); f.method_1852(text); fields.put(label, f); method_37063(f);
    }

    private void button(int x, int y, int w, String text, Runnable action) {
        method_37063(class_4185.method_46430(UiLanguage.text(text), b -> {
            // Every exception from a button action becomes a generic number-check message rather
            // than escaping the click handler.
            try { action.run(); } catch (Exception exception) { error = "Проверь введённые числа."; }
        }).method_46434(x, y, w, 20).method_46431());
    }

    private class_357 slider(int x, int y, int w, String label, double value, DoubleConsumer onChange) {
        // The starting value is clamped to 0..1, so stored values outside the range still place
        // the handle at an end.
        return method_37063(new class_357(x, y, w, 20, class_2561.method_43473(), Math.max(0, Math.min(1, value))) {
            { method_25346(); }
            // Picks the readout by label: transition in blocks with one decimal, visibility and
            // snow distance in blocks, and anything else as a percentage, so 0.35 reads 35%.
            protected void method_25346() { method_25355(UiLanguage.text(label + ": " + (label.equals("Переход, блоков") ? String.format(Locale.ROOT, "%.1f", field_22753 * 20.0) : label.equals("Видимость") ? Math.round(4 + field_22753 * 252) + " бл." : label.equals("Дальность снега") ? Math.round(12 + field_22753 * 244) + " бл." : Math.round(field_22753 * 100) + "%"))); }
            // Writes each change straight into the draft through the consumer, with no read()
            // needed.
            protected void method_25344() { onChange.accept(field_22753); }
        });
    }

    /** Rebuilds all widgets of this screen. */
    public void refresh() { method_25426(); }

    /** Returns the validated draft with the current field values, or null if they don't parse. */
    public Zone preview() {
        // Returns the draft itself and not a copy; with no draft, validate on null throws and the
        // result is null.
        try { read(); draft.validate(); return draft; } catch (Exception exception) { return null; }
    }

    @Override public void method_25420(class_332 g, int x, int y, float delta) {}

    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        // error replaces the title while it is not empty, drawn in a different colour, above the
        // list.
        g.method_25294(0, 0, field_22789, field_22790, 0xE6101822); g.method_27535(field_22793, error.isEmpty() ? field_22785 : UiLanguage.text(error), left, Math.max(2, top - 17), error.isEmpty() ? 0xFFB4DCE8 : 0xFFFF8888); super.method_25394(g, mx, my, delta);
        // Draws a colour stripe from ZoneBounds.color beside each listed zone, using the same
        // six-per-page window as the buttons.
        for (int i = listPage * 6; i < Math.min(listPage * 6 + 6, Bridge.snapshot.zones.size()); i++) { Zone z = Bridge.snapshot.zones.get(i); g.method_25294(left + 125, top + 30 + (i - listPage * 6) * 23, left + 129, top + 42 + (i - listPage * 6) * 23, 0xFF000000 | ZoneBounds.color(z.id)); }
        // Each field's label is drawn 10 pixels above its box.
        for (var e : fields.entrySet()) g.method_25303(field_22793, UiLanguage.tr(e.getKey()), e.getValue().method_46426(), e.getValue().method_46427() - 10, 0xFFA3B6C8);
        if (draft != null && draft.showBoundary) g.method_25294(panel - 5, top, panel - 2, top + 20, 0xFF000000 | ZoneBounds.color(draft.id));
        if (draft != null && page == 3) {
            var e = draft.event(eventIndex);
            String status = !e.enabled ? "Выключено — включи и сохрани"
                : (e.once && Bridge.snapshot.completedEvents.contains(draft.id + ":" + eventIndex))
                    ? "Уже выполнено — доступен сброс"
                    : "Таймер идёт после закрытия меню";
            int misses = EventPity.misses(eventIndex);
            // The effective chance comes from EventPity as a fraction and is shown as a rounded
            // percentage.
            int effective = Math.round(EventPity.effectiveChance(e, eventIndex) * 100f);
            String pity = e.pityEnabled
                ? "Pity " + misses + " → " + effective + "%" : "Pity: ВЫКЛ";
            g.method_25303(field_22793, UiLanguage.tr(status + " · " + pity), panel, top + 194, 0xFFA3B6C8);
        }
        if (draft != null && page == 4) g.method_25303(field_22793, UiLanguage.tr("Укрытие и огонь согревают"), panel, top + 176, 0xFFA3B6C8);
        if (draft != null && page == 5) g.method_25303(field_22793, UiLanguage.tr("События настраиваются отдельно"), panel, top + 154, 0xFFA3B6C8);
        if (draft != null && page == 6) g.method_25303(field_22793, UiLanguage.tr("Включи событие «Глаза в темноте»"), panel, top + 176, 0xFFA3B6C8);
        if (draft == null) g.method_25303(field_22793, UiLanguage.tr("Создай или выбери зону"), panel, top + 42, 0xFFD2DCE8);
    }

    /**
     * Returns false from method_25421.
     */
    @Override public boolean method_25421() { return false; }
}
