/*
 * Shows a read-only view of the objective data in Bridge.snapshot: first the objective named by
 * activeObjective, with its title and wrapped detail text, then every completed, non-hidden
 * objective. The constructor keeps the screen to return to, and method_25426 adds a single back
 * button whose action calls method_25419, which sets that parent screen on the client.
 * method_25394 rereads the snapshot on every call, so parent is the only state kept between draws.
 * wrap splits the detail text into lines by the font's measured width.
 */
package dev.whiteout.client;

import dev.whiteout.ObjectiveRules;
import dev.whiteout.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Objectives browser: the active objective and the completed ones. */
public final class ObjectivesScreen extends class_437 {
    /**
     * Screen to return to when the back button is pressed; it is set once in the constructor.
     */
    private final class_437 parent;

    public ObjectivesScreen(class_437 parent) { super(UiLanguage.text("Цели")); this.parent = parent; }

    @Override protected void method_25426() {
        method_37063(class_4185.method_46430(UiLanguage.text("Назад"), button -> method_25419()).method_46434(field_22789 / 2 - 75, field_22790 - 28, 150, 20).method_46431());
    }

    /**
     * Given an empty body, so the inherited background drawing is skipped; method_25394 paints its
     * own full-screen fill instead.
     */
    @Override public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {}

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        g.method_25294(0, 0, field_22789, field_22790, 0xEE101719);
        super.method_25394(g, mouseX, mouseY, partialTick);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFE7F1EC);
        // Keeps a text column up to 460px wide, centred, with at least 18px to each edge: a width
        // of 300 gives 18..282, and a width of 1000 gives 270..730.
        int left = Math.max(18, field_22789 / 2 - 230), right = Math.min(field_22789 - 18, field_22789 / 2 + 230), y = 42;
        Store.Data data = Bridge.snapshot;
        // A null or empty id skips the lookup, and an id missing from the map also yields null;
        // both cases fall through to the "no active objective" line.
        ObjectiveRules.Objective active = data.activeObjective == null || data.activeObjective.isEmpty() ? null : data.objectives.get(data.activeObjective);
        g.method_25303(field_22793, UiLanguage.tr("Текущая цель"), left, y, 0xFF9FC8BC);
        y += 16;
        if (active != null && !active.hidden) {
            g.method_25303(field_22793, field_22793.method_27523(active.title, right - left), left, y, 0xFFF0F5F3); y += 14;
            // updateText takes precedence whenever it is non-blank; if both texts are blank, no
            // detail lines are drawn.
            String detail = active.updateText.isBlank() ? active.description : active.updateText;
            // Wrapping stops once y passes half the screen height minus 8, which leaves the lower
            // half for the completed list; the check runs after each line, so the last drawn line
            // can cross that mark.
            if (!detail.isBlank()) for (String line : wrap(detail, right - left)) { g.method_25303(field_22793, line, left, y, 0xFFBDC8C4); y += 12; if (y > field_22790 / 2 - 8) break; }
            y += 14;
        } else { g.method_25303(field_22793, UiLanguage.tr("Нет открытой активной цели"), left, y, 0xFFBDC8C4); y += 26; }

        g.method_25303(field_22793, UiLanguage.tr("Выполнено"), left, y, 0xFF9FC8BC); y += 16;
        int count = 0;
        List<ObjectiveRules.Objective> completed = new ArrayList<>();
        // Collects completed objectives in the map's iteration order, then reverses them so that
        // order is shown back to front.
        for (ObjectiveRules.Objective o : data.objectives.values()) if (o.status == ObjectiveRules.Status.COMPLETED && !o.hidden) completed.add(o);
        Collections.reverse(completed);
        for (ObjectiveRules.Objective o : completed) {
            // Stops 54px above the bottom edge so rows never reach the back button, which sits
            // 28px up.
            if (y > field_22790 - 54) break;
            // The title is cut 12px shorter than the column to leave room for the check-mark
            // prefix.
            g.method_25303(field_22793, UiLanguage.tr("✓ " + field_22793.method_27523(o.title, right - left - 12)), left, y, 0xFFB9D7CC); y += 13; count++;
        }
        // count counts drawn rows, so the placeholder also appears when completed entries exist
        // but none of them fit.
        if (count == 0) g.method_25303(field_22793, UiLanguage.tr("Пока ничего"), left, y, 0xFF7F918B);
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>(); StringBuilder line = new StringBuilder();
        // Newlines become spaces and runs of whitespace separate words, so existing line breaks in
        // the text are not kept.
        for (String word : text.replace('\n', ' ').split("\\s+")) {
            String next = line.isEmpty() ? word : line + " " + word;
            // A word that would overflow starts a new line; the non-empty check means a single
            // word wider than maxWidth stays whole on its own line rather than producing an empty
            // line.
            if (field_22793.method_1727(next) > maxWidth && !line.isEmpty()) { out.add(line.toString()); line.setLength(0); line.append(word); }
            else { if (!line.isEmpty()) line.append(' '); line.append(word); }
        }
        // Flushes the last partial line, so a non-empty text always yields at least one line.
        if (!line.isEmpty()) out.add(line.toString());
        return out;
    }

    @Override public boolean method_25421() { return true; }
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
