/*
 * Lets the user attach the dialogue script id to a Director trigger of one of the
 * DialogueTriggers.Kind values. The constructor snapshots nearby entities once, and method_25426
 * builds the widgets. Their handlers change kind, once and npcIndex, then call update to refresh
 * labels and visibility. bind reads that state, checks the radius for AREA and passes everything
 * to DialogueTriggers.bind, leaving the new trigger id in success or the failure text in error for
 * render to show.
 */
package dev.whiteout.power;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class DialogueTriggerScreen extends SharpScreen {
    private final DialogueCatalogScreen parent; private final String id;
    /**
     * Fixed at construction, nearest first, with at most 20 entries; it is not refreshed while the
     * screen is open.
     */
    private final List<class_1297> nearbyNpc;
    private int npcIndex = 0;
    private class_4185 npcButton;
    private DialogueTriggers.Kind kind = DialogueTriggers.Kind.AREA;
    private boolean once = true;
    private class_4185 kindButton, onceButton;
    private class_342 radius;
    private String error = "", success = "";
    public DialogueTriggerScreen(DialogueCatalogScreen parent, String id) {
        super(class_2561.method_43470("WHITEOUT / ТРИГГЕР")); this.parent = parent; this.id = id;
        class_310 mc = class_310.method_1551();
        List<class_1297> found = new ArrayList<>();
        if (mc.field_1687 != null && mc.field_1724 != null) {
            // Keeps entities other than field_1724 that are class_1309 instances and pass
            // method_5805, with method_5858 compared against 48 * 48 = 2304, a 48-block radius in
            // squared form.
            for (class_1297 entity : mc.field_1687.method_18112())
                if (entity != mc.field_1724 && entity instanceof class_1309 && entity.method_5805()
                        && mc.field_1724.method_5858(entity) <= 48 * 48) found.add(entity);
            found.sort(Comparator.comparingDouble(mc.field_1724::method_5858));
        }
        // Math.min keeps subList in range when fewer than 20 match, so 7 matches keep all 7 and 35
        // keep the nearest 20; if no entry shares field_1692's method_5667 value, npcIndex stays
        // 0, the nearest.
        nearbyNpc = List.copyOf(found.subList(0, Math.min(found.size(), 20)));
        // Preselect the entity under the crosshair, if it is in the list.
        if (mc.field_1692 != null)
            for (int i = 0; i < nearbyNpc.size(); i++)
                if (nearbyNpc.get(i).method_5667().equals(mc.field_1692.method_5667())) { npcIndex = i; break; }
    }
    @Override protected void method_25426() {
        int px = field_22789 / 2 - 161, py = field_22790 / 2 - 92;
        kindButton = method_37063(class_4185.method_46430(class_2561.method_43473(), b -> {
            // Steps AREA, NPC, SIGNAL and back to AREA by ordinal modulo the enum size.
            kind = DialogueTriggers.Kind.values()[(kind.ordinal()+1) % DialogueTriggers.Kind.values().length];
            update();
        }).method_46434(px + 13, py + 55, 296, 22).method_46431());
        onceButton = method_37063(class_4185.method_46430(class_2561.method_43473(), b -> { once = !once; update(); })
                .method_46434(px + 13, py + 85, 296, 22).method_46431());
        radius = method_37063(new class_342(field_22793, px + 217, py + 114, 92, 20,
                class_2561.method_43470("Радиус"))); radius.method_1880(2); radius.method_1852("3");
        npcButton = method_37063(class_4185.method_46430(class_2561.method_43473(), b -> {
            // Guarded because modulo by a size of zero would throw.
            if (!nearbyNpc.isEmpty()) { npcIndex = (npcIndex + 1) % nearbyNpc.size(); update(); }
        }).method_46434(px + 13, py + 114, 296, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Привязать"), b -> bind())
                .method_46434(px + 13, py + 151, 188, 22).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Назад"), b -> method_25419())
                .method_46434(px + 208, py + 151, 101, 22).method_46431());
        // Gives the three buttons created with method_43473 text their labels and sets which
        // widgets are visible before the first frame.
        update();
    }
    private void update() {
        String label = switch (kind) {
            case AREA -> "Вход в область вокруг игрока";
            case NPC -> "ПКМ по выбранному NPC";
            case SIGNAL -> "Сюжетный сигнал / команда";
        };
        kindButton.method_25355(class_2561.method_43470("Триггер: " + label));
        onceButton.method_25355(class_2561.method_43470("Одноразовый: " + (once ? "ДА" : "НЕТ")));
        radius.field_22764 = kind == DialogueTriggers.Kind.AREA;
        npcButton.field_22764 = kind == DialogueTriggers.Kind.NPC;
        npcButton.field_22763 = !nearbyNpc.isEmpty();
        // get is reached only with a non-empty list; the position is shown 1-based, so index 2 of
        // 5 reads [3/5].
        String target = nearbyNpc.isEmpty() ? "Нет NPC поблизости" :
                nearbyNpc.get(npcIndex).method_5477().getString() + " [" + (npcIndex + 1) + "/" + nearbyNpc.size() + "]";
        npcButton.method_25355(class_2561.method_43470("NPC: " + target));
    }
    private void bind() {
        try {
            // NPC and SIGNAL pass 3 unchecked; DialogueTriggers.bind reads radius only in its AREA
            // branch.
            int r = 3;
            if (kind == DialogueTriggers.Kind.AREA) {
                // Blank or non-numeric text makes parseInt throw, which the catch turns into error
                // text; out-of-range values return early and leave any earlier success, which
                // render hides while error is set.
                r = Integer.parseInt(radius.method_1882()); if (r < 1 || r > 64) { error = "Радиус: от 1 до 64"; return; }
            }
            // For NPC with an empty list this stays null, and DialogueTriggers.bind rejects that
            // with an exception.
            class_1297 npc = kind == DialogueTriggers.Kind.NPC && !nearbyNpc.isEmpty() ? nearbyNpc.get(npcIndex) : null;
            String scene = DialogueTriggers.bind(id, kind, class_310.method_1551(), r, once, npc);
            // error must be cleared here because render shows error in preference to success.
            success = "Создан триггер: " + scene; error = "";
        } catch (Exception e) { error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage(); success = ""; }
    }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25419() { if (field_22787 != null) field_22787.method_1507(parent); }
    @Override public void method_25394(class_332 c, int mx, int my, float dt) {
        WhiteoutTheme.backdrop(c, field_22789, field_22790);
        int px = field_22789 / 2 - 161, py = field_22790 / 2 - 92;
        WhiteoutTheme.panel(c, px, py, 322, 209, "ТРИГГЕР / " + id);
        String note = switch (kind) {
            case AREA -> "Центр: твоя текущая позиция, все измерения отдельно";
            case NPC -> "Выбери загруженного NPC кнопкой ниже (до 48 блоков)";
            case SIGNAL -> "Сигнал: wdlg:" + id + "  |  /whiteout dialogue trigger " + id;
        };
        c.method_25303(field_22793, field_22793.method_27523(note, 296), px + 13, py + 37, WhiteoutTheme.MUTED);
        if (kind == DialogueTriggers.Kind.AREA)
            c.method_25303(field_22793, "Радиус, блоки", px + 116, py + 121, WhiteoutTheme.MUTED);
        String status = error.isEmpty() ? success : error;
        if (!status.isEmpty()) c.method_25303(field_22793, field_22793.method_27523(status, 294), px + 13, py + 140,
                error.isEmpty() ? WhiteoutTheme.ICE : WhiteoutTheme.WARN);
        c.method_25303(field_22793, "Триггеры хранятся в штатном Whiteout Director", px + 13, py + 185, WhiteoutTheme.MUTED);
        super.method_25394(c, mx, my, dt);
    }
}
