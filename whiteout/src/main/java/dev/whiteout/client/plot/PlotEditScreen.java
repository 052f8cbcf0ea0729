/*
 * Edits one plot in a form. The draft is a copy of the unsaved draft cached in static fields, of
 * the given plot, or of a new plot placed at the player's position. The corner and toggle buttons
 * first copy the text fields into the draft. They then apply their change, store a copy in the
 * cache keyed by the original id (or in the single new-plot slot) and rebuild the widgets. Saving
 * reads and validates the draft, hands it to Bridge with the original id, clears its cache entry
 * and returns to the parent. Any other way out keeps the draft cached, so reopening restores it.
 */
package dev.whiteout.client.plot;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.plot.Plot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class PlotEditScreen extends class_437 {
    /**
     * Single slot for an unsaved new plot; being static, it outlives each screen instance.
     */
    private static Plot pendingNewDraft;
    /**
     * Keyed by the id the plot had when editing began, so changing the id in the form does not
     * move the entry.
     */
    private static final Map<String, Plot> pendingExistingDrafts = new HashMap<>();
    private final PlotToolsScreen parent;
    private final Plot draft;
    /**
     * Empty for a new plot; this blank check picks which cache to use, and the value is passed to
     * Bridge.savePlot alongside the draft.
     */
    private final String originalId;
    private class_342 id, name;
    private String error = "";
    /**
     * Set only after a successful save, so closing afterwards does not cache the saved draft
     * again.
     */
    private boolean committed = false;

    public PlotEditScreen(PlotToolsScreen parent, Plot source) {
        super(UiLanguage.text(source == null ? "Plot Tools · новый плот" : "Plot Tools · плот"));
        this.parent = parent;
        this.originalId = source == null ? "" : source.id;
        // The draft is always a copy, so edits never touch the cached draft or the source until
        // cacheDraft stores a fresh copy.
        if (source == null) this.draft = pendingNewDraft == null ? fresh() : pendingNewDraft.copy();
        else {
            Plot cached = pendingExistingDrafts.get(source.id);
            this.draft = (cached == null ? source : cached).copy();
        }
    }

    /**
     * Id and name use the plot count plus one, e.g. 3 plots give "plot_4" and "Plot 4". Both
     * corners start at the player's block, so the plot is a single block. Without a player or
     * world, coordinates and dimension keep Plot's defaults.
     */
    private Plot fresh() {
        Plot plot = new Plot(); plot.id = "plot_" + (Bridge.snapshot.plots.size() + 1);
        plot.name = "Plot " + (Bridge.snapshot.plots.size() + 1);
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null) {
            class_2338 pos = client.field_1724.method_24515();
            plot.x1 = plot.x2 = pos.method_10263(); plot.y1 = plot.y2 = pos.method_10264(); plot.z1 = plot.z2 = pos.method_10260();
            plot.dimension = client.field_1687.method_27983().method_29177().toString();
        }
        return plot;
    }

    @Override protected void method_25426() {
        // Runs again after every toggle or corner change, recreating the fields from the draft.
        // Callers therefore read() and cache first, or typed text would be lost. Width is capped
        // at 500 with a 12 px margin each side, e.g. a 400-wide screen gives w=376, x=12.
        method_37067(); int w = Math.min(500, field_22789 - 24), x = (field_22789 - w) / 2, y = 42;
        id = field(x, y, w, draft.id, 48); name = field(x, y + 42, w, draft.name, 64);
        button(x, y + 82, w / 2 - 4, "Точка 1 = моя позиция", () -> corner(true));
        button(x + w / 2 + 4, y + 82, w / 2 - 4, "Точка 2 = моя позиция", () -> corner(false));
        // Cached before the rebuild, since the rebuild replaces both fields with draft values.
        button(x, y + 112, w, "Включён: " + (draft.enabled ? "ДА" : "НЕТ"), () -> { draft.enabled = !draft.enabled; cacheDraft(); method_25426(); });
        button(x, y + 150, w / 2 - 4, "Сохранить", () -> {
            // An exception from read, validate or savePlot leaves the screen open with its
            // message; committed is set only when every step succeeds.
            try { read(); draft.validate(); Bridge.savePlot(draft, originalId); clearCachedDraft(); committed = true; parent.select(draft.id); method_25419(); }
            catch (Exception e) { error = e.getMessage() == null ? "Проверь поля" : e.getMessage(); }
        });
        button(x + w / 2 + 4, y + 150, w / 2 - 4, "Закрыть", this::method_25419);
    }

    private void read() {
        // Lower-casing with Locale.ROOT keeps ids independent of the default locale. The null
        // checks cover calls made before the widgets exist.
        if (id != null) draft.id = id.method_1882().trim().toLowerCase(Locale.ROOT);
        if (name != null) draft.name = name.method_1882().trim();
    }

    private void corner(boolean first) {
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1687 == null) return;
        // The dimension follows the world in which the last corner was set.
        read(); class_2338 pos = field_22787.field_1724.method_24515(); draft.setCorner(first, pos); draft.dimension = field_22787.field_1687.method_27983().method_29177().toString(); cacheDraft(); method_25426();
    }


    private void cacheDraft() {
        // Read failures are ignored so caching still stores whatever the draft holds.
        try { read(); } catch (Exception ignored) {}
        if (originalId.isBlank()) pendingNewDraft = draft.copy();
        else pendingExistingDrafts.put(originalId, draft.copy());
    }

    private void clearCachedDraft() {
        if (originalId.isBlank()) pendingNewDraft = null;
        else pendingExistingDrafts.remove(originalId);
    }

    private class_342 field(int x, int y, int w, String value, int max) {
        class_342 field = new class_342(field_22793, x, y, w, 20, class_2561.method_43473()); field.method_1880(max); field.method_1852(value); method_37063(field); return field;
    }
    private void button(int x, int y, int w, String t, Runnable r) { method_37063(class_4185.method_46430(UiLanguage.text(t), b -> r.run()).method_46434(x, y, w, 20).method_46431()); }

    /**
     * Reached both from Close and after a successful save; the committed flag keeps the saved
     * draft out of the cache. The parent is then shown and refreshed from the snapshot.
     */
    @Override public void method_25419() { if (!committed) cacheDraft(); field_22787.method_1507(parent); parent.refreshFromSnapshot(); }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}
    /**
     * Labels repeat the layout maths of method_25426, so positions must change in both places. The
     * error line appears only when non-blank. The super call comes last so widgets draw over the
     * backdrop.
     */
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0xE6101822);
        int w = Math.min(500, field_22789 - 24), x = (field_22789 - w) / 2, y = 42;
        g.method_27534(field_22793, field_22785, field_22789 / 2, 14, 0xFFB4DCE8);
        g.method_25303(field_22793, UiLanguage.tr("ID"), x, y - 11, 0xFFA3B6C8);
        g.method_25303(field_22793, UiLanguage.tr("Имя"), x, y + 31, 0xFFA3B6C8);
        g.method_25303(field_22793, "1: " + draft.x1 + " " + draft.y1 + " " + draft.z1, x, y + 106, 0xFF9FB3BF);
        g.method_25303(field_22793, "2: " + draft.x2 + " " + draft.y2 + " " + draft.z2, x + w / 2, y + 106, 0xFF9FB3BF);
        g.method_25303(field_22793, UiLanguage.tr("Размер: ") + draft.sizeLabel() + " · " + draft.dimension, x, y + 136, 0xFFD2DCE8);
        g.method_25300(field_22793, UiLanguage.tr("Координаты черновика сохраняются при закрытии меню"), field_22789 / 2, y + 178, 0xFF9FB3BF);
        if (!error.isBlank()) g.method_25300(field_22793, UiLanguage.tr(error), field_22789 / 2, y + 194, 0xFFFF8888);
        super.method_25394(g, mouseX, mouseY, delta);
    }
}
