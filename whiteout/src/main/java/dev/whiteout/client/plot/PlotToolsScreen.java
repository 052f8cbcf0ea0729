/*
 * Builds a four-tab creative-mode tool screen for plots: a plot list, region operations between
 * marked points A and B, snow and vegetation naturalizer settings, and heatmap and POI analysis.
 * Each click handler reads the screen's state, calls a static Bridge operation and writes a status
 * line into note, which the render method draws near the bottom. The screen is rebuilt by calling
 * method_25426 again. That method first copies typed text into exclusionsText and the settings
 * objects through stashFields, so values survive the rebuild. Marked points and their dimensions
 * are mirrored into static fields, so a new instance starts with them.
 */
package dev.whiteout.client.plot;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.plot.HeatmapView;
import dev.whiteout.plot.Plot;
import dev.whiteout.plot.PlotRegion;
import dev.whiteout.plot.PlotTools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class PlotToolsScreen extends class_437 {
    /**
     * Index of the open tab: 0 is the plot list, 1 regions, 2 naturalize and 3 analysis. Any other
     * value falls through to the analysis tab in method_25426.
     */
    private int tab = 0;
    /**
     * Zero-based page of the plot list. plots clamps it to the last page whenever the list
     * shrinks.
     */
    private int listPage = 0;
    /**
     * Id of the chosen plot, or empty for none. chosen and requireChosen look it up in the current
     * snapshot rather than holding a Plot.
     */
    private String selected = "";
    /**
     * Set by the first Удалить click, so the second click deletes. Picking another plot resets it.
     */
    private boolean confirmDelete = false;
    private boolean clearSource = true;
    /**
     * When true, the single-plot naturalizer buttons act on region A1→A2 instead of the whole
     * chosen plot.
     */
    private boolean useAForNaturalize = false;

    /**
     * Widget references from the latest build. stashFields reads them back before each rebuild,
     * and they stay null until their tab has been built once.
     */
    private class_342 exclusions;
    private class_342 snowSeed;
    private class_342 snowAvg;
    private class_342 snowVar;
    private class_342 snowPatch;
    private class_342 snowDrift;
    private class_342 vegSeed;
    private class_342 vegThin;
    private class_342 vegAdd;
    private class_342 treeThin;

    /**
     * Text of the exclusions field kept across rebuilds, because field creates a new widget on
     * every build.
     */
    private String exclusionsText = "";
    /**
     * Live settings edited by the naturalize tab. Both are final, so rebuilds and tab switches
     * keep their values.
     */
    private final PlotTools.SnowSettings snow = new PlotTools.SnowSettings();
    private final PlotTools.VegetationSettings veg = new PlotTools.VegetationSettings();

    /**
     * Region corners and POI positions. A null point means not yet marked, and pos shows it as a
     * dash.
     */
    private class_2338 a1, a2, b1, b2, poi1, poi2;
    /**
     * All four region corners share regionDimension, while each POI keeps its own dimension.
     */
    private String regionDimension = "", poi1Dimension = "", poi2Dimension = "";
    private String note = "";

    /**
     * Labels for windDirection 0 to 7. The wind button cycles the index modulo 8, so it stays
     * inside the array.
     */
    private static final String[] WIND = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    // Marked points survive reopening the screen
    private static class_2338 rememberedA1, rememberedA2, rememberedB1, rememberedB2, rememberedPoi1, rememberedPoi2;
    private static String rememberedRegionDimension = "", rememberedPoi1Dimension = "", rememberedPoi2Dimension = "";

    /**
     * Restores the remembered points and dimensions, then calls Bridge.request, the same call the
     * Обновить button makes.
     */
    public PlotToolsScreen() {
        super(UiLanguage.text("Whiteout · Plot Tools"));
        a1 = rememberedA1; a2 = rememberedA2; b1 = rememberedB1; b2 = rememberedB2;
        poi1 = rememberedPoi1; poi2 = rememberedPoi2;
        regionDimension = rememberedRegionDimension; poi1Dimension = rememberedPoi1Dimension; poi2Dimension = rememberedPoi2Dimension;
        Bridge.request();
    }

    /**
     * A null id is stored as empty, so later equals and isBlank checks never see null.
     */
    public void select(String id) { selected = id == null ? "" : id; }

    /**
     * Runs through field_22787.execute and does nothing while field_22787 is null. Typed values
     * are stashed first, and a selection whose plot is missing from the new snapshot is cleared
     * before the widgets are rebuilt.
     */
    public void refreshFromSnapshot() {
        if (field_22787 == null) return;
        field_22787.execute(() -> {
            stashFields();
            if (!selected.isBlank() && Bridge.snapshot.plots.stream().noneMatch(p -> p.id.equals(selected))) selected = "";
            method_37067();
            method_25426();
        });
    }

    /**
     * Only replaces note with the sample count. The heatmap itself is read from Bridge.heatmapView
     * on each render.
     */
    public void refreshHeatmap() {
        if (field_22787 == null) return;
        field_22787.execute(() -> note = "Heatmap обновлён: " + Bridge.heatmapView.totalSamples + " отсчётов");
    }

    @Override
    protected void method_25426() {
        // Stash first, because the text fields about to be replaced may hold unsaved edits.
        stashFields();
        method_37067();
        // The language toggle is added before the creative check, so it appears even when the rest
        // of the screen is not built.
        button(Math.max(8, field_22789 - 166), 4, 158, UiLanguage.toggleLabel(), () -> {
            UiLanguage.toggle();
            method_25426();
        });
        // Without field_22787 or field_1724, only the language toggle is built.
        if (field_22787 == null || field_22787.field_1724 == null) return;
        // Outside creative mode the screen posts a message and closes itself instead of building
        // the tools.
        if (!field_22787.field_1724.method_7337()) {
            Bridge.message("Plot Tools доступны только в креативе.");
            method_25419();
            return;
        }
        // Content width is capped at 820 and centred, and four tabs share it with three 6-pixel
        // gaps. Example: a width of 854 gives w 820, x 17 and a tab width of (820 - 18) / 4 = 200.
        int w = Math.min(820, field_22789 - 24), x = (field_22789 - w) / 2, gap = 6, tw = (w - gap * 3) / 4;
        tabButton(x, 28, tw, "Плоты", 0);
        tabButton(x + tw + gap, 28, tw, "Регионы", 1);
        tabButton(x + 2 * (tw + gap), 28, tw, "Натурализация", 2);
        tabButton(x + 3 * (tw + gap), 28, tw, "Анализ", 3);
        if (tab == 0) plots(x, 56, w);
        else if (tab == 1) operations(x, 56, w);
        else if (tab == 2) naturalize(x, 56, w);
        else analysis(x, 56, w);
        // The undo and close buttons are built for every tab, anchored 28 pixels above the bottom.
        button(x, field_22790 - 28, w / 2 - 3, "UNDO последнее действие", () -> { Bridge.plotUndo(); note = "Запрошен Undo"; });
        button(x + w / 2 + 3, field_22790 - 28, w / 2 - 3, "Закрыть", this::method_25419);
    }

    private void tabButton(int x, int y, int w, String t, int n) { button(x, y, w, t + (tab == n ? " ✓" : ""), () -> { tab = n; method_25426(); }); }

    private void plots(int x, int y, int w) {
        // Rows per page fit the height with a minimum of three, and the page count rounds up and
        // is at least one. Example: a height of 406 gives (406 - 166) / 24 = 10 rows, so 23 plots
        // make 3 pages.
        List<Plot> list = Bridge.snapshot.plots; int rows = Math.max(3, (field_22790 - 166) / 24), pages = Math.max(1, (list.size() + rows - 1) / rows);
        // Clamps the page in case plots were removed since it was chosen. With an empty list this
        // yields page 0.
        listPage = Math.min(listPage, pages - 1);
        for (int i = listPage * rows; i < Math.min(list.size(), (listPage + 1) * rows); i++) {
            Plot p = list.get(i); String prefix = p.id.equals(selected) ? "> " : "";
            button(x, y + (i - listPage * rows) * 24, w, prefix + (p.enabled ? "" : "[ВЫКЛ] ") + p.name + " · " + p.sizeLabel(), () -> { selected = p.id; confirmDelete = false; method_25426(); });
        }
        int by = field_22790 - 100, c = (w - 18) / 4;
        button(x, by, c, "<", () -> { listPage = Math.max(0, listPage - 1); method_25426(); });
        button(x + c + 6, by, c, "+ Новый", () -> field_22787.method_1507(new PlotEditScreen(this, null)));
        button(x + 2 * (c + 6), by, c, "Изменить", () -> { Plot p1 = chosen(); if (p1 != null) field_22787.method_1507(new PlotEditScreen(this, p1)); });
        // Deletion needs two clicks on the same button. With no chosen plot the click does
        // nothing.
        button(x + 3 * (c + 6), by, c, confirmDelete ? "Точно?" : "Удалить", () -> { Plot p1 = chosen(); if (p1 == null) return; if (!confirmDelete) { confirmDelete = true; method_25426(); } else { Bridge.deletePlot(p1.id); selected = ""; confirmDelete = false; } });
        // The lambda captures pages from this build, so its upper bound is the page count at build
        // time.
        button(x, by + 24, w / 2 - 3, "След. страница", () -> { listPage = Math.min(pages - 1, listPage + 1); method_25426(); });
        button(x + w / 2 + 3, by + 24, w / 2 - 3, "Обновить", Bridge::request);
    }

    private void operations(int x, int y, int w) {
        int col = (w - 18) / 4;
        button(x, y, col, "A1 = я", () -> mark(0)); button(x + col + 6, y, col, "A2 = я", () -> mark(1)); button(x + 2 * (col + 6), y, col, "B1 = я", () -> mark(2)); button(x + 3 * (col + 6), y, col, "B2 = я", () -> mark(3));
        button(x, y + 48, w / 2 - 3, "Move A → B1 · очистить: " + (clearSource ? "ДА" : "НЕТ"), () -> { clearSource = !clearSource; method_25426(); });
        // region throws if A is incomplete or invalid. B1 alone is the move target, so B2 is not
        // required here, and the button wrapper turns either exception into the note.
        button(x + w / 2 + 3, y + 48, w / 2 - 3, "Выполнить Move", () -> { PlotRegion a = region(a1, a2); if (b1 == null) throw new IllegalArgumentException("Сначала поставь B1"); Bridge.plotMove(a, b1, clearSource); note = "Move отправлен на сервер"; });
        button(x, y + 76, w, "Swap A ↔ B", () -> { Bridge.plotSwap(region(a1, a2), region(b1, b2)); note = "Swap отправлен на сервер"; });
        button(x, y + 104, w / 2 - 3, "Heal Forest Edge A", () -> { Bridge.plotHealForest(region(a1, a2)); note = "Heal Forest Edge A отправлен"; });
        button(x + w / 2 + 3, y + 104, w / 2 - 3, "Heal Forest Edge B", () -> { Bridge.plotHealForest(region(b1, b2)); note = "Heal Forest Edge B отправлен"; });
        // The master is the plot from the list tab's selection, and clicking cycles it through the
        // snapshot.
        Plot master = chosen(); button(x, y + 134, w, "Master: " + (master == null ? "не выбран" : master.name), this::cycleMaster);
        exclusions = field(x, y + 166, w, exclusionsText, 256, "Исключения: plot_4, plot_8, plot_12");
        // Mass Apply and Plot Sync both need a chosen plot. They read exclusions through
        // parseExclusions, which stashes the field first.
        button(x, y + 196, w / 2 - 3, "Mass Apply: область A → остальные", () -> { Plot p = requireChosen(); Bridge.plotMassApply(p.id, region(a1, a2), parseExclusions()); note = "Mass Apply отправлен"; });
        button(x + w / 2 + 3, y + 196, w / 2 - 3, "Plot Sync: весь master → остальные", () -> { Plot p = requireChosen(); Bridge.plotSync(p.id, parseExclusions()); note = "Plot Sync отправлен"; });
    }

    private void naturalize(int x, int y, int w) {
        Plot p = chosen(); button(x, y, w, "Плот/геометрия: " + (p == null ? "не выбран" : p.name), this::cycleMaster);
        exclusions = field(x, y + 28, w, exclusionsText, 256, "Исключения для применения ко всем плотам");
        button(x, y + 58, w, "Область для одиночного применения: " + (useAForNaturalize ? "A1→A2" : "весь выбранный плот"), () -> { useAForNaturalize = !useAForNaturalize; method_25426(); });
        // Five snow fields span the width with four 6-pixel gaps between them.
        int g = 6, c = (w - g * 4) / 5;
        snowSeed = field(x, y + 100, c, Integer.toString(snow.seed), 12, "");
        snowAvg = field(x + c + g, y + 100, c, Integer.toString(snow.averageLayers), 2, "");
        snowVar = field(x + 2 * (c + g), y + 100, c, Integer.toString(snow.variation), 2, "");
        snowPatch = field(x + 3 * (c + g), y + 100, c, Integer.toString(snow.patchSize), 3, "");
        snowDrift = field(x + 4 * (c + g), y + 100, c, Integer.toString(snow.driftStrength), 3, "");
        int q = (w - 18) / 4;
        // Each toggle calls readNatural before flipping. A bad number throws, so the toggle is
        // skipped and the error lands in note.
        button(x, y + 132, q, "Под деревьями: " + yes(snow.underTreesLess), () -> { readNatural(); snow.underTreesLess = !snow.underTreesLess; method_25426(); });
        button(x + q + 6, y + 132, q, "Тропы: " + yes(snow.protectPaths), () -> { readNatural(); snow.protectPaths = !snow.protectPaths; method_25426(); });
        button(x + 2 * (q + 6), y + 132, q, "Постройки: " + yes(snow.protectBuilds), () -> { readNatural(); snow.protectBuilds = !snow.protectBuilds; method_25426(); });
        button(x + 3 * (q + 6), y + 132, q, "Ветер: " + WIND[snow.windDirection], () -> { readNatural(); snow.windDirection = (snow.windDirection + 1) % 8; method_25426(); });
        button(x, y + 160, w / 2 - 3, "Заполнять голые: " + yes(snow.fillBareSurfaces), () -> { readNatural(); snow.fillBareSurfaces = !snow.fillBareSurfaces; method_25426(); });
        button(x + w / 2 + 3, y + 160, w / 2 - 3, "Без лысин: " + yes(snow.keepCoverage), () -> { readNatural(); snow.keepCoverage = !snow.keepCoverage; method_25426(); });
        // Values are read and validated just before the request, so the Bridge call gets the
        // numbers as typed.
        button(x, y + 188, w / 2 - 3, "Снег · применить сюда", () -> { readNatural(); Bridge.snowNaturalize(naturalRegion(), snow); note = "Snow Naturalizer отправлен"; });
        button(x + w / 2 + 3, y + 188, w / 2 - 3, "Снег · ко всем плотам", () -> { readNatural(); Plot m = requireChosen(); Bridge.snowNaturalizeAll(m.id, parseExclusions(), snow); note = "Snow Naturalizer × plots отправлен"; });
        int vc = (w - 18) / 4; vegSeed = field(x, y + 242, vc, Integer.toString(veg.seed), 12, ""); vegThin = field(x + vc + 6, y + 242, vc, Integer.toString(veg.groundThinPercent), 3, ""); vegAdd = field(x + 2 * (vc + 6), y + 242, vc, Integer.toString(veg.groundAddPercent), 3, ""); treeThin = field(x + 3 * (vc + 6), y + 242, vc, Integer.toString(veg.treeThinPercent), 3, "");
        button(x, y + 274, w / 2 - 3, "Vegetation · применить сюда", () -> { readNatural(); Bridge.vegetationNaturalize(naturalRegion(), veg); note = "Vegetation Naturalizer отправлен"; });
        button(x + w / 2 + 3, y + 274, w / 2 - 3, "Vegetation · ко всем плотам", () -> { readNatural(); Plot m = requireChosen(); Bridge.vegetationNaturalizeAll(m.id, parseExclusions(), veg); note = "Vegetation Naturalizer × plots отправлен"; });
        // One toggle drives both settings: the vegetation flag is copied from the snow flag, so
        // the two never differ after a click.
        button(x, y + 302, w, "Уникальный seed на плот: " + yes(snow.uniqueSeedPerPlot), () -> { readNatural(); snow.uniqueSeedPerPlot = !snow.uniqueSeedPerPlot; veg.uniqueSeedPerPlot = snow.uniqueSeedPerPlot; method_25426(); });
    }

    private void analysis(int x, int y, int w) {
        Plot p = chosen(); int left = Math.min(310, w / 2 - 6); button(x, y, left, "Плот: " + (p == null ? "не выбран" : p.name), this::cycleMaster);
        int half = (left - 6) / 2; button(x, y + 30, half, "Heatmap: START", () -> { Bridge.heatmapRecord(true); note = "Запись маршрутов включена"; }); button(x + half + 6, y + 30, half, "Heatmap: STOP", () -> { Bridge.heatmapRecord(false); note = "Запись маршрутов выключена"; });
        button(x, y + 58, half, "Обновить Heatmap", () -> { Plot q = requireChosen(); Bridge.heatmapRequest(q.id); }); button(x + half + 6, y + 58, half, "Очистить Heatmap", Bridge::heatmapReset);
        button(x, y + 102, half, "POI 1 = я", () -> markPoi(true)); button(x + half + 6, y + 102, half, "POI 2 = я", () -> markPoi(false));
        // The distance is requested only when both POIs exist and share the chosen plot's
        // dimension. Anything else throws into note.
        button(x, y + 132, left, "Посчитать дистанцию POI", () -> { Plot q = requireChosen(); if (poi1 == null || poi2 == null) throw new IllegalArgumentException("Поставь POI 1 и POI 2"); if (!q.dimension.equals(poi1Dimension) || !q.dimension.equals(poi2Dimension)) throw new IllegalArgumentException("POI и выбранный плот должны быть в одном измерении"); Bridge.poiDistance(q.id, q.dimension, poi1, poi2); });
    }

    /**
     * With the A toggle on, the region comes from A1/A2 and their checks. Otherwise it is the
     * whole chosen plot's min–max box in that plot's own dimension.
     */
    private PlotRegion naturalRegion() { if (useAForNaturalize) return region(a1, a2); Plot p = requireChosen(); return new PlotRegion(p.dimension, p.min(), p.max()); }
    /**
     * Moves the selection to the next plot and wraps at the end. If selected is not found, i stays
     * -1 and the first plot is chosen. Example: with three plots and the third selected, (2 + 1) %
     * 3 = 0 picks the first. An empty list clears the selection.
     */
    private void cycleMaster() { stashFields(); List<Plot> list = Bridge.snapshot.plots; if (list.isEmpty()) { selected = ""; method_25426(); return; } int i = -1; for (int n = 0; n < list.size(); n++) if (list.get(n).id.equals(selected)) { i = n; break; } selected = list.get((i + 1) % list.size()).id; method_25426(); }
    /**
     * Splits on runs of commas, semicolons and whitespace. Blank tokens, such as one from a
     * leading separator, are dropped, and the set collapses duplicates. Example: "plot_4,
     * plot_8;plot_12 plot_4" gives three ids.
     */
    private Set<String> parseExclusions() { stashFields(); Set<String> out = new HashSet<>(); for (String s : exclusionsText.split("[,;\\s]+")) if (!s.isBlank()) out.add(s.trim()); return out; }
    private Plot chosen() { return Bridge.snapshot.plots.stream().filter(p -> p.id.equals(selected)).findFirst().orElse(null); }
    /**
     * Throwing here lets any action abort with a message through the button wrapper.
     */
    private Plot requireChosen() { Plot p = chosen(); if (p == null) throw new IllegalArgumentException("Сначала выбери плот"); return p; }
    /**
     * Copies the current points to the static fields that the constructor reads.
     */
    private void rememberCoordinates() { rememberedA1 = a1; rememberedA2 = a2; rememberedB1 = b1; rememberedB2 = b2; rememberedPoi1 = poi1; rememberedPoi2 = poi2; rememberedRegionDimension = regionDimension; rememberedPoi1Dimension = poi1Dimension; rememberedPoi2Dimension = poi2Dimension; }

    /**
     * Marks the player's current block position. The first mark fixes regionDimension, and marking
     * in a different dimension clears all four corners before storing the new one, so A and B
     * never mix dimensions. Example: with A1 and A2 set in one dimension, marking B1 in another
     * leaves only B1.
     */
    private void mark(int which) { if (field_22787 == null || field_22787.field_1724 == null) return; class_2338 p = field_22787.field_1724.method_24515(); String dim = field_22787.field_1687.method_27983().method_29177().toString(); if (regionDimension.isBlank()) regionDimension = dim; if (!regionDimension.equals(dim)) { a1 = a2 = b1 = b2 = null; regionDimension = dim; } switch (which) { case 0 -> a1 = p; case 1 -> a2 = p; case 2 -> b1 = p; case 3 -> b2 = p; default -> {} } rememberCoordinates(); note = "Точка сохранена: " + p.method_23854(); method_25426(); }
    /**
     * Unlike mark, each POI records its own dimension and nothing is cleared. The dimension check
     * is left to the distance button.
     */
    private void markPoi(boolean first) { if (field_22787 == null || field_22787.field_1724 == null) return; class_2338 p = field_22787.field_1724.method_24515(); String dim = field_22787.field_1687.method_27983().method_29177().toString(); if (first) { poi1 = p; poi1Dimension = dim; } else { poi2 = p; poi2Dimension = dim; } rememberCoordinates(); note = (first ? "POI 1: " : "POI 2: ") + p.method_23854(); method_25426(); }
    /**
     * Both corners are required, and the region always takes regionDimension. validate runs before
     * the region is returned.
     */
    private PlotRegion region(class_2338 p1, class_2338 p2) { if (p1 == null || p2 == null) throw new IllegalArgumentException("Нужно поставить обе точки области"); PlotRegion r = new PlotRegion(regionDimension, p1, p2); r.validate(); return r; }
    private String pos(class_2338 p) { return p == null ? "—" : p.method_10263() + " " + p.method_10264() + " " + p.method_10260(); }
    private static String yes(boolean b) { return b ? "ДА" : "НЕТ"; }

    /**
     * Builds a 20-pixel-high text field with a length cap and initial text. A placeholder is set
     * only when it is non-blank.
     */
    private class_342 field(int x, int y, int w, String value, int max, String placeholder) { class_342 f = new class_342(field_22793, x, y, w, 20, class_2561.method_43473()); f.method_1880(max); f.method_1852(value == null ? "" : value); if (!placeholder.isBlank()) f.method_47404(UiLanguage.text(placeholder)); method_37063(f); return f; }
    /**
     * Every action runs inside this wrapper. Any Exception is caught, and its message, or Ошибка
     * when there is none, becomes the note instead of propagating.
     */
    private void button(int x, int y, int w, String t, Runnable r) { method_37063(class_4185.method_46430(UiLanguage.text(t), b -> { try { r.run(); } catch (Exception e) { note = e.getMessage() == null ? "Ошибка" : e.getMessage(); } }).method_46434(x, y, w, 20).method_46431()); }
    /**
     * A null widget returns current unchanged. Surrounding spaces are trimmed, and any parse
     * failure throws with the raw text.
     */
    private int intValue(class_342 f, int current) { if (f == null) return current; try { return Integer.parseInt(f.method_1882().trim()); } catch (Exception e) { throw new IllegalArgumentException("Неверное число: " + f.method_1882()); } }

    /**
     * Strict read used before actions: the first bad number throws and stops the action, and after
     * all fields parse, both settings are validated.
     */
    private void readNatural() {
        snow.seed = intValue(snowSeed, snow.seed); snow.averageLayers = intValue(snowAvg, snow.averageLayers); snow.variation = intValue(snowVar, snow.variation); snow.patchSize = intValue(snowPatch, snow.patchSize); snow.driftStrength = intValue(snowDrift, snow.driftStrength);
        veg.seed = intValue(vegSeed, veg.seed); veg.groundThinPercent = intValue(vegThin, veg.groundThinPercent); veg.groundAddPercent = intValue(vegAdd, veg.groundAddPercent); veg.treeThinPercent = intValue(treeThin, veg.treeThinPercent);
        snow.validate(); veg.validate();
    }
    // Invalid numbers keep the previous value here and are reported in note; the other fields are still read
    private void stashFields() { if (exclusions != null) exclusionsText = exclusions.method_1882(); if (snowSeed == null) return; snow.seed = stashInt(snowSeed, snow.seed); snow.averageLayers = stashInt(snowAvg, snow.averageLayers); snow.variation = stashInt(snowVar, snow.variation); snow.patchSize = stashInt(snowPatch, snow.patchSize); snow.driftStrength = stashInt(snowDrift, snow.driftStrength); veg.seed = stashInt(vegSeed, veg.seed); veg.groundThinPercent = stashInt(vegThin, veg.groundThinPercent); veg.groundAddPercent = stashInt(vegAdd, veg.groundAddPercent); veg.treeThinPercent = stashInt(treeThin, veg.treeThinPercent); try { snow.validate(); veg.validate(); } catch (Exception e) { note = e.getMessage() == null ? "Ошибка" : e.getMessage(); } }
    /**
     * Lenient wrapper for stashFields: a parse error is written to note and current is returned.
     */
    private int stashInt(class_342 f, int current) { try { return intValue(f, current); } catch (Exception e) { note = e.getMessage() == null ? "Ошибка" : e.getMessage(); return current; } }

    /**
     * Closing saves typed values and points before the superclass close runs.
     */
    @Override public void method_25419() { stashFields(); rememberCoordinates(); super.method_25419(); }
    @Override public boolean method_25421() { return false; }
    /**
     * An empty body, so the superclass version of this method does not run.
     */
    @Override public void method_25420(class_332 g, int mx, int my, float d) {}
    @Override public void method_25394(class_332 g, int mx, int my, float d) {
        // Draws a translucent backdrop over the whole screen and the centred title, then per-tab
        // labels at the same offsets the widget layout uses.
        g.method_25294(0, 0, field_22789, field_22790, 0xE6101822); g.method_27534(field_22793, field_22785, field_22789 / 2, 10, 0xFFB4DCE8);
        int w = Math.min(820, field_22789 - 24), x = (field_22789 - w) / 2, y = 56;
        if (tab == 1) { g.method_25303(field_22793, UiLanguage.tr("A: " + pos(a1) + " → " + pos(a2)), x, y + 25, 0xFFD2DCE8); g.method_25303(field_22793, UiLanguage.tr("B: " + pos(b1) + " → " + pos(b2)), x + w / 2, y + 25, 0xFFD2DCE8); g.method_25303(field_22793, UiLanguage.tr("Smart Trees + Heal Forest Edge работают автоматически при Move/Swap · радиус 8 блоков"), x, y + 126, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("BlockState + BlockEntity NBT сохраняются · Undo персональный для редактора · лимита блоков нет"), x, y + 228, 0xFF9FB3BF); }
        if (tab == 2) { g.method_25303(field_22793, UiLanguage.tr("СНЕГ: seed"), x, y + 88, 0xFF9FB3BF); int c = (w - 24) / 5; g.method_25303(field_22793, "avg", x + c + 6, y + 88, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("разброс"), x + 2 * (c + 6), y + 88, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("пятна"), x + 3 * (c + 6), y + 88, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("сугробы %"), x + 4 * (c + 6), y + 88, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("Snow Naturalizer использует плавный noise + наносы по ветру; модовые/строительные блоки не трогает при защите построек."), x, y + 218, 0xFF9FB3BF); int vc = (w - 18) / 4; g.method_25303(field_22793, "VEG seed", x, y + 230, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("убрать траву %"), x + vc + 6, y + 230, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("добавить %"), x + 2 * (vc + 6), y + 230, 0xFF9FB3BF); g.method_25303(field_22793, UiLanguage.tr("деревья %"), x + 3 * (vc + 6), y + 230, 0xFF9FB3BF); }
        if (tab == 3) { renderHeatmap(g, x + Math.min(322, w / 2 + 6), y, w - Math.min(322, w / 2 + 6)); g.method_25303(field_22793, UiLanguage.tr("POI 1: " + pos(poi1)), x, y + 90, 0xFFD2DCE8); g.method_25303(field_22793, UiLanguage.tr("POI 2: " + pos(poi2)), x, y + 162, 0xFFD2DCE8); g.method_25303(field_22793, UiLanguage.tr("Маршрутная дистанция считается по записанным клеткам Heatmap; без записи показывается только прямая."), x, y + 190, 0xFF9FB3BF); }
        // The note is wrapped to the screen width minus 30 and drawn 48 pixels above the bottom.
        if (!note.isBlank()) g.method_25300(field_22793, field_22793.method_27523(UiLanguage.tr(note), field_22789 - 30), field_22789 / 2, field_22790 - 48, 0xFFFFCC88);
        super.method_25394(g, mx, my, d);
    }

    /**
     * Draws the heatmap panel to the right of the analysis controls, fitted into the given width.
     */
    private void renderHeatmap(class_332 g, int x, int y, int w) {
        HeatmapView v = Bridge.heatmapView;
        // Below 120 pixels of width nothing is drawn.
        if (w < 120) return;
        // Height is capped at 300 and leaves 86 pixels below the panel.
        int h = Math.min(300, field_22790 - y - 86);
        g.method_25294(x, y, x + w, y + h, 0xAA091117);
        // With no view or no cells, a hint is drawn in place of an empty grid.
        if (v == null || v.cells == null || v.cells.isEmpty()) {
            g.method_25300(field_22793, UiLanguage.tr("Heatmap: нет данных / нажми Обновить"), x + w / 2, y + h / 2, 0xFF9FB3BF);
            return;
        }
        // Grid size comes from gridWidth and gridHeight when they are positive; otherwise it is
        // the world size divided by grid, rounded up. Example: sizeX 100 and grid 8 give 13
        // columns. One scale serves both axes so cells stay square, and the grid is centred below
        // the 22-pixel title strip.
        int gw = Math.max(1, v.gridWidth > 0 ? v.gridWidth : (v.sizeX + v.grid - 1) / v.grid); int gz = Math.max(1, v.gridHeight > 0 ? v.gridHeight : (v.sizeZ + v.grid - 1) / v.grid); double scale = Math.min((w - 12D) / gw, (h - 34D) / gz); int ox = x + (w - (int) Math.round(gw * scale)) / 2, oz = y + 22 + (h - 28 - (int) Math.round(gz * scale)) / 2;
        // Logarithmic scale: colour and opacity grow with the visit count
        for (HeatmapView.Cell c : v.cells) { double t = Math.log1p(c.count) / Math.log1p(Math.max(1, v.maxCount)); int rr = (int) (60 + 195 * t), gg = (int) (190 - 100 * t), bb = (int) (230 - 190 * t), a = (int) (70 + 170 * t); int x1 = ox + (int) Math.floor(c.x * scale), z1 = oz + (int) Math.floor(c.z * scale), x2 = Math.max(x1 + 1, ox + (int) Math.ceil((c.x + 1) * scale)), z2 = Math.max(z1 + 1, oz + (int) Math.ceil((c.z + 1) * scale)); g.method_25294(x1, z1, x2, z2, (a << 24) | (rr << 16) | (gg << 8) | bb); }
        // The header names the plot, the total samples and whether recording is on.
        g.method_25303(field_22793, UiLanguage.tr("Heatmap · " + v.plotId + " · samples " + v.totalSamples + " · запись " + (v.recording ? "ВКЛ" : "ВЫКЛ")), x + 6, y + 6, 0xFFD2DCE8);
    }
}
