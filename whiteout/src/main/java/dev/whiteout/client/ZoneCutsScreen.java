/*
 * Edits the cut-out boxes of one zone on a working copy and writes them back to the zone only when
 * saved. The constructor clones each exclusion through a JSON round-trip. method_25426 rebuilds
 * every button and text field from the selected cut, and each action that moves the selection,
 * adds a cut or toggles a flag first calls read() so typed values are committed to the list before
 * the rebuild overwrites the fields. Saving swaps the copies into the zone, validates and persists
 * them, and rolls back if that fails. preview() exposes the unsaved state.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.Zone;
import dev.whiteout.ZoneCut;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ZoneCutsScreen extends class_437 {
    private final ZoneScreen parent;
    private final Zone zone;
    private final List<ZoneCut> cuts = new ArrayList<>();
    /**
     * -1 means no cut is selected, otherwise an index into cuts.
     */
    private int selected = -1;
    private class_342 name, cornerA, cornerB;
    private String error = "";

    public ZoneCutsScreen(ZoneScreen parent, Zone zone) {
        super(UiLanguage.text("Вырезы зоны"));
        this.parent = parent;
        this.zone = zone;
        // Deep copies via JSON so edits stay local until saved
        for (ZoneCut c : zone.exclusions)
            cuts.add(Store.GSON.fromJson(Store.GSON.toJson(c), ZoneCut.class));
        if (!cuts.isEmpty())
            selected = 0;
    }

    @Override
    protected void method_25426() {
        method_37067();
        // Width is capped at 600 with a 12px margin per side, split into two columns with a 6px
        // gap; for a 400px screen, w=376, x=12 and a=185.
        int w = Math.min(600, field_22789 - 24), x = (field_22789 - w) / 2, y = 32, a = (w - 6) / 2;
        add(x, y, a, "< Вырез", () -> select(-1));
        add(x + a + 6, y, a, "Вырез >", () -> select(1));
        // The fields are filled from c when the layout is built, so each change to cuts or
        // selected must be followed by a rebuild to show up.
        ZoneCut c = selected < 0 ? null : cuts.get(selected);
        name = field(x, y + 34, w, "Название", c == null ? "" : c.name);
        cornerA = field(x, y + 68, w, "A: X Y Z", c == null ? "" : c.x1 + " " + c.y1 + " " + c.z1);
        cornerB = field(x, y + 102, w, "B: X Y Z", c == null ? "" : c.x2 + " " + c.y2 + " " + c.z2);
        add(x, y + 127, a, "A = здесь", () -> corner(cornerA));
        add(x + a + 6, y + 127, a, "B = здесь", () -> corner(cornerB));
        add(x, y + 151, a, "+ Вырезать участок", () -> {
            // The current fields are committed first; if they don't parse, nothing is added and
            // the error stays visible.
            if (!read())
                return;
            if (cuts.size() >= 32) {
                error = "Лимит: 32 выреза";
                return;
            }
            ZoneCut n = new ZoneCut();
            // A new cut starts as a zero-size box at the player's block position, covering full
            // height, and becomes the selection.
            class_2338 p = field_22787.field_1724.method_24515();
            n.x1 = n.x2 = p.method_10263();
            n.y1 = n.y2 = p.method_10264();
            n.z1 = n.z2 = p.method_10260();
            n.name = "Вырез " + (cuts.size() + 1);
            n.fullHeight = true;
            cuts.add(n);
            selected = cuts.size() - 1;
            method_25426();
        });
        add(x + a + 6, y + 151, a, "Удалить вырез", () -> {
            if (selected >= 0) {
                cuts.remove(selected);
                // The same index stays selected, clamped to the new last entry; removing index 2
                // of 3 selects index 1.
                selected = cuts.isEmpty() ? -1 : Math.min(selected, cuts.size() - 1);
                method_25426();
            }
        });
        add(x, y + 175, w, "На всю высоту зоны: " + (c == null ? "—" : c.fullHeight ? "ДА" : "НЕТ"), () -> {
            // read() replaces the selected entry with a new object that copies fullHeight, so the
            // toggle must come after it.
            if (selected < 0 || !read())
                return;
            cuts.get(selected).fullHeight = !cuts.get(selected).fullHeight;
            method_25426();
        });
        add(x, field_22790 - 28, a, "Сохранить вырезы", () -> {
            if (!read())
                return;
            // Snapshot for restoring the zone if validation or saving throws.
            List<ZoneCut> previous = new ArrayList<>(zone.exclusions);
            boolean previousBoundary = zone.showBoundary, saved = false;
            try {
                zone.exclusions.clear();
                for (ZoneCut cut : cuts)
                    zone.exclusions.add(Store.GSON.fromJson(Store.GSON.toJson(cut), ZoneCut.class));
                zone.showBoundary = true;
                zone.validate();
                Bridge.save(zone);
                saved = true;
                error = "Вырезы сохранены";
                field_22787.method_1507(parent);
                parent.refresh();
            } catch (Exception e) {
                // Once Bridge.save has succeeded, the new cuts are kept even if a later step
                // throws, since they were already persisted.
                if (!saved) {
                    zone.exclusions.clear();
                    zone.exclusions.addAll(previous);
                    zone.showBoundary = previousBoundary;
                }
                error = e.getMessage() == null ? "Не удалось сохранить вырезы" : e.getMessage();
            }
        });
        add(x + a + 6, field_22790 - 28, a, "Закрыть", this::method_25419);
    }

    /**
     * Parses the fields into a fresh ZoneCut, validates it and swaps it into the list. On any
     * failure the list is untouched, the message goes to error and false tells the caller to
     * abort. With nothing selected it succeeds trivially.
     */
    private boolean read() {
        if (selected < 0)
            return true;
        try {
            ZoneCut n = new ZoneCut();
            // fullHeight has no text field, so it is carried over from the current entry.
            n.fullHeight = cuts.get(selected).fullHeight;
            n.name = name.method_1882().trim();
            double[] p = Zone.parseCorner(cornerA.method_1882());
            double[] q = Zone.parseCorner(cornerB.method_1882());
            n.x1 = p[0];
            n.y1 = p[1];
            n.z1 = p[2];
            n.x2 = q[0];
            n.y2 = q[1];
            n.z2 = q[2];
            n.validate();
            cuts.set(selected, n);
            error = "";
            return true;
        } catch (Exception e) {
            error = e.getMessage();
            return false;
        }
    }

    private void select(int d) {
        if (!read() || cuts.isEmpty())
            return;
        // floorMod wraps in both directions: selected 0, d -1 and 3 cuts give 2.
        selected = Math.floorMod(selected + d, cuts.size());
        method_25426();
    }

    private void corner(class_342 field) {
        if (field_22787.field_1724 == null || selected < 0)
            return;
        class_2338 p = field_22787.field_1724.method_24515();
        // Only the text field changes; the cut itself is updated by the next read().
        field.method_1852(p.method_10263() + " " + p.method_10264() + " " + p.method_10260());
    }

    private void add(int x, int y, int w, String text, Runnable action) {
        method_37063(
                class_4185.method_46430(UiLanguage.text(text), b -> action.run()).method_46434(x, y, w, 20).method_46431());
    }

    private class_342 field(int x, int y, int w, String label, String value) {
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(label));
        // Limits each field to 120 characters.
        f.method_1880(120);
        f.method_1852(value);
        method_37063(f);
        return f;
    }

    /**
     * Returns a copy of the zone with the unsaved cuts when the fields parse, otherwise with the
     * zone's saved exclusions. The list is new but holds the same ZoneCut objects as cuts.
     */
    public Zone preview() {
        Zone p = zone.copy();
        if (read())
            p.exclusions = new ArrayList<>(cuts);
        p.showBoundary = true;
        return p;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25410(class_310 client, int w, int h) {
        // Text is captured before the super call and written back afterwards, so typing not yet
        // committed by read() survives the widget rebuild.
        String n = name == null ? null : name.method_1882(), first = cornerA == null ? null : cornerA.method_1882(),
                last = cornerB == null ? null : cornerB.method_1882();
        super.method_25410(client, w, h);
        if (n != null) {
            name.method_1852(n);
            cornerA.method_1852(first);
            cornerB.method_1852(last);
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Translucent backdrop drawn under the widgets.
        g.method_25294(0, 0, field_22789, field_22790, 0xC8101822);
        super.method_25394(g, mx, my, delta);
        // Shows the error in red, or else a position counter such as "Вырез 2 / 3"; with no cuts
        // it reads 0 / 0.
        g.method_25300(field_22793,
                UiLanguage.tr(error.isEmpty() ? "Вырез " + (selected + 1) + " / " + cuts.size() + " · " + zone.name : error),
                field_22789 / 2, 12,
                error.isEmpty() ? 0xFFD6E9EF : 0xFFFF8888);
        // Labels sit 10px above each field.
        for (class_342 f : new class_342[]{name, cornerA, cornerB})
            g.method_27535(field_22793, f.method_25369(), f.method_46426(), f.method_46427() - 10, 0xFFA3B6C8);
    }
}
