/*
 * Edits one Forest Loop route on a private copy: two entry corners, an exit point, the crossing
 * direction and an optional story gate with its own return point and dialogue. Widget text is
 * parsed back into the route by readBase and read. Save validates and hands the copy to
 * ForestBridge; Cancel drops it. Points are shown as absolute coordinates but stored as offsets
 * from the entry box centre, so each parse recomputes those offsets from the current corners. The
 * preview loop calls forestPreview, which re-reads all fields without validation and keeps any
 * earlier error message.
 */
package dev.whiteout.client.forest;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.Zone;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.forest.ForestRoute;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ForestRouteScreen extends class_437 implements ForestPreview {
    private final ForestScreen parent;
    private final ForestRoute route;
    private class_342 name;
    private class_342 entryA, entryB, target, gateTarget, gateVar, gateValue, blockedDialogue;
    private class_4185 gateButton, operatorButton;
    private String error = "";

    public ForestRouteScreen(ForestScreen parent, ForestRoute source) {
        super(UiLanguage.text("Forest Loop · настройка прохода"));
        this.parent = parent;
        // A Gson round trip gives the screen its own copy, so Cancel leaves the caller's route as
        // it was; a null source starts a new route instead.
        route = source == null ? new ForestRoute() : Store.GSON.fromJson(Store.GSON.toJson(source), ForestRoute.class);
        if (source == null) {
            class_310 client = class_310.method_1551();
            class_2338 p = client.field_1724.method_24515();
            // A new route gets an entry 7 blocks wide (x-3..x+3) and 4 blocks up from the player's
            // block, flat in Z, with the exit 128 blocks ahead in Z and the gate return 128 blocks
            // back.
            route.x1 = p.method_10263() - 3; route.x2 = p.method_10263() + 3;
            route.y1 = p.method_10264(); route.y2 = p.method_10264() + 4;
            route.z1 = route.z2 = p.method_10260();
            route.dz = 128;
            route.dimension = client.field_1687.method_27983().method_29177().toString();
            route.gateDx = route.dx;
            route.gateDy = route.dy;
            route.gateDz = -128;
        }
        // Later code reads gateCondition and blockedDialogue without null checks, so these
        // defaults are required even for loaded routes.
        if (route.gateCondition == null) route.gateCondition = new StoryRules.Condition();
        if (route.blockedDialogue == null) route.blockedDialogue = "";
    }

    @Override protected void method_25426() {
        method_37067();
        // The form is at most 640 wide and centred, with two columns split by an 8 px gap; for a
        // 400 px screen, w=376, x=12, half=184.
        int w = Math.min(640, this.field_22789 - 24), x = (this.field_22789 - w) / 2, half = (w - 8) / 2;
        name = field(x, 38, w - 88, "Название", route.name);
        method_37063(class_4185.method_46430(UiLanguage.text(route.enabled ? "ВКЛ" : "ВЫКЛ"), b -> {
            route.enabled = !route.enabled; b.method_25355(UiLanguage.text(route.enabled ? "ВКЛ" : "ВЫКЛ"));
        }).method_46434(x + w - 82, 38, 82, 20).method_46431());

        entryA = field(x, 72, w - 68, "Вход A: X Y Z", route.x1 + " " + route.y1 + " " + route.z1);
        button(x + w - 62, 72, 62, "A: здесь", () -> here(entryA));
        entryB = field(x, 106, w - 68, "Вход B: X Y Z", route.x2 + " " + route.y2 + " " + route.z2);
        button(x + w - 62, 106, 62, "B: здесь", () -> here(entryB));
        // The exit field shows the absolute point that route.target gives for the current box
        // centre, not the stored offset.
        class_243 oldExit = route.target(route.box().method_1005());
        target = field(x, 140, w - 68, "Обычный выход X Y Z", oldExit.field_1352 + " " + oldExit.field_1351 + " " + oldExit.field_1350);
        button(x + w - 62, 140, 62, "Я: выход", () -> setExitHere(target));

        method_37063(class_4185.method_46430(UiLanguage.text("Пересечь вход в сторону: " + route.direction),
                b -> { route.direction = ForestRoute.Direction.values()[(route.direction.ordinal() + 1) % 4];
                    b.method_25355(UiLanguage.text("Пересечь вход в сторону: " + route.direction)); })
                .method_46434(x, 174, w, 20).method_46431());

        gateButton = method_37063(class_4185.method_46430(gateLabel(), b -> {
            route.gateEnabled = !route.gateEnabled;
            b.method_25355(gateLabel()); refreshGateControls();
        }).method_46434(x, 208, w, 20).method_46431());
        gateVar = field(x, 242, half, "Условие: переменная", route.gateCondition.variable);
        gateValue = field(x + half + 8, 242, half, "Значение", route.gateCondition.value.toString());
        operatorButton = method_37063(class_4185.method_46430(operatorLabel(), b -> {
            StoryRules.Operator[] ops = StoryRules.Operator.values();
            route.gateCondition.operator = ops[(route.gateCondition.operator.ordinal() + 1) % ops.length];
            b.method_25355(operatorLabel());
        }).method_46434(x, 276, half, 20).method_46431());
        blockedDialogue = field(x + half + 8, 276, half, "Диалог при возврате (необяз.)", route.blockedDialogue);
        class_243 oldGate = route.gateTarget(route.box().method_1005());
        gateTarget = field(x, 310, w - 68, "Куда вернуть, если условие не выполнено", oldGate.field_1352 + " " + oldGate.field_1351 + " " + oldGate.field_1350);
        button(x + w - 62, 310, 62, "Я: возврат", () -> setExitHere(gateTarget));

        // Save validates first and calls ForestBridge.save only if parsing and validation succeed,
        // passing the close method as its callback.
        button(x, field_22790 - 28, (w - 6) / 2, "Сохранить", () -> { if (read(true)) ForestBridge.save(route, this::method_25419); });
        button(x + (w + 6) / 2, field_22790 - 28, (w - 6) / 2, "Отмена", this::method_25419);
        // Runs after every gate widget exists, so they start enabled or disabled to match
        // gateEnabled.
        refreshGateControls();
    }

    /**
     * Greys out the gate inputs when the gate is off; the null checks allow calls before the
     * widgets are built.
     */
    private void refreshGateControls() {
        boolean on = route.gateEnabled;
        if (gateVar != null) gateVar.method_1888(on);
        if (gateValue != null) gateValue.method_1888(on);
        if (blockedDialogue != null) blockedDialogue.method_1888(on);
        if (gateTarget != null) gateTarget.method_1888(on);
        if (operatorButton != null) operatorButton.field_22763 = on;
    }

    private class_2561 gateLabel() {
        return UiLanguage.text("Story Gate: " + (route.gateEnabled ? "ВКЛ — при false вернуть назад" : "ВЫКЛ"));
    }

    private class_2561 operatorLabel() { return UiLanguage.text("Оператор: " + StoryRules.symbol(route.gateCondition.operator)); }

    /**
     * Writes the player's block coordinates, as whole numbers, into an entry corner field.
     */
    private void here(class_342 field) {
        class_2338 p = field_22787.field_1724.method_24515();
        field.method_1852(p.method_10263() + " " + p.method_10264() + " " + p.method_10260());
    }

    /**
     * Parses the corners first so the box is current, then writes the player's exact position with
     * Y raised by half of box().method_17940(); if that is 4 and the player stands at Y 64.0, the
     * field gets 66.0.
     */
    private void setExitHere(class_342 field) {
        if (!readBase()) return;
        class_243 pos = field_22787.field_1724.method_19538();
        field.method_1852(pos.field_1352 + " " + (pos.field_1351 + route.box().method_17940() / 2.0) + " " + pos.field_1350);
    }

    /**
     * Builds a labelled 20 px input capped at 160 characters; any edit clears the error line.
     */
    private class_342 field(int x, int y, int w, String label, String value) {
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(label)); f.method_1880(160);
        f.method_1852(value); f.method_1863(s -> error = ""); method_37063(f); return f;
    }

    /**
     * Exceptions from the action become the error text instead of escaping the click handler.
     */
    private void button(int x, int y, int w, String label, Runnable action) {
        method_37063(class_4185.method_46430(UiLanguage.text(label), b -> {
            try { action.run(); } catch (Exception exception) { error = exception.getMessage() != null ? exception.getMessage() : exception.toString(); }
        }).method_46434(x, y, w, 20).method_46431());
    }

    /**
     * All three points are parsed before anything is assigned, so a bad field leaves the route
     * untouched. The exit is then stored as an offset from the new box centre; with a centre of
     * (3, 66, 0) and exit "3 66 128", dx=0, dy=0, dz=128.
     */
    private boolean readBase() {
        try {
            double[] a = Zone.parseCorner(entryA.method_1882()), b = Zone.parseCorner(entryB.method_1882());
            double[] old = Zone.parseCorner(target.method_1882());
            route.name = name.method_1882().trim(); route.x1 = a[0]; route.y1 = a[1]; route.z1 = a[2];
            route.x2 = b[0]; route.y2 = b[1]; route.z2 = b[2];
            class_243 center = route.box().method_1005();
            route.dx = old[0] - center.field_1352; route.dy = old[1] - center.field_1351; route.dz = old[2] - center.field_1350;
            return true;
        } catch (Exception exception) { error = exception.getMessage() != null ? exception.getMessage() : exception.toString(); return false; }
    }

    /**
     * Gate fields are read only while the gate is on, so a disabled gate keeps its earlier values.
     * validate is false for the preview, and any success clears the error.
     */
    private boolean read(boolean validate) {
        try {
            if (!readBase()) return false;
            if (route.gateEnabled) {
                route.gateCondition.variable = gateVar.method_1882().trim();
                route.gateCondition.value = StoryRules.parse(gateValue.method_1882().trim());
                double[] oldGate = Zone.parseCorner(gateTarget.method_1882());
                class_243 center = route.box().method_1005();
                route.gateDx = oldGate[0] - center.field_1352; route.gateDy = oldGate[1] - center.field_1351; route.gateDz = oldGate[2] - center.field_1350;
                route.blockedDialogue = blockedDialogue.method_1882().trim();
            }
            if (validate) route.validate(); error = ""; return true;
        } catch (Exception exception) { error = exception.getMessage() != null ? exception.getMessage() : exception.toString(); return false; }
    }

    /**
     * The superclass rebuilds the widgets from route, which would discard text that has not been
     * parsed yet, so all eight texts and the error are saved and put back.
     */
    @Override public void method_25410(class_310 client, int width, int height) {
        String[] preserve = {name.method_1882(), entryA.method_1882(), entryB.method_1882(), target.method_1882(),
                gateTarget.method_1882(), gateVar.method_1882(), gateValue.method_1882(), blockedDialogue.method_1882()};
        String pendingError = error;
        super.method_25410(client, width, height);
        name.method_1852(preserve[0]); entryA.method_1852(preserve[1]); entryB.method_1852(preserve[2]); target.method_1852(preserve[3]);
        gateTarget.method_1852(preserve[4]); gateVar.method_1852(preserve[5]); gateValue.method_1852(preserve[6]); blockedDialogue.method_1852(preserve[7]);
        error = pendingError;
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
    @Override public boolean method_25421() { return false; }
    /**
     * The preview runs repeatedly and would overwrite the error. An earlier message, such as a
     * failed Save, is put back until a field is edited; a new parse error only shows when none was
     * pending.
     */
    @Override public List<Zone> forestPreview() {
        String lastError = error;
        boolean valid = read(false);
        if (!lastError.isEmpty()) error = lastError;
        // A route that fails to parse previews as nothing.
        return valid ? ForestScreen.preview(route) : List.of();
    }

    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Dims the world behind the form with a translucent fill before the widgets are drawn.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xB8101822);
        super.method_25394(graphics, mouseX, mouseY, delta);
        // The top line shows the error, wrapped to the screen width less 24 px, in place of the
        // title when one is set.
        graphics.method_27534(field_22793,
                error.isEmpty() ? field_22785 : UiLanguage.text(field_22793.method_27523(UiLanguage.tr(error), field_22789 - 24)),
                field_22789 / 2, 8, 0xFFD4E9ED);
        // Each field's label is drawn 9 px above it and trimmed to the field's width.
        for (class_342 f : List.of(name, entryA, entryB, target, gateVar, gateValue, blockedDialogue, gateTarget)) {
            graphics.method_25303(field_22793, field_22793.method_27523(UiLanguage.tr(f.method_25369().getString()), f.method_25368()),
                    f.method_46426(), f.method_46427() - 9, 0xFFADC6CF);
        }
        if (route.gateEnabled) {
            // Uses the same left edge formula as init, so the hint lines up with the form.
            graphics.method_27535(field_22793, UiLanguage.text("Если условие false, Forest Loop использует точку возврата вместо обычного выхода."),
                    (field_22789 - Math.min(640, field_22789 - 24)) / 2, 342, 0xFF7F9AA7);
        }
    }
}
