/*
 * Lists one director scene's triggers as paged, clickable rows and tracks which row is selected.
 * It also offers buttons to create area-enter, area-exit, entity and signal triggers, to edit,
 * reset or delete the selected trigger, and to go back. DirectorTriggerManager is queried by scene
 * id every time the widgets are built, so the list shows saves and deletes made elsewhere.
 * Selecting a row or turning a page stores the choice in selectedId or page and then rebuilds
 * every widget. Creating a trigger opens the editor with this screen as its parent.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.EasyNpcCompat;
import dev.whiteout.client.UiLanguage;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorTriggersScreen extends class_437 {
    private final class_437 parent;
    private final String sceneId;
    /**
     * Id of the highlighted trigger, or null when the scene has none. It is kept as a string key
     * so it survives rebuilds and is looked up again whenever it is used.
     */
    private String selectedId;
    /**
     * Zero-based page index. It is clamped back into range on every build.
     */
    private int page;
    /**
     * Rows per page. The value 8 holds only until the first build works it out from the screen
     * height.
     */
    private int pageSize = 8;
    private int left;
    private int top;
    private int panelW;
    private int listW;

    public DirectorTriggersScreen(class_437 parent, String sceneId) {
        super(UiLanguage.text("Whiteout Director · Триггеры"));
        this.parent = parent;
        this.sceneId = sceneId;
        List<DirectorTriggerManager.Trigger> triggers = DirectorTriggerManager.forScene(sceneId);
        // Selects the first trigger up front so the edit, reset and delete buttons have a target
        // straight away.
        if (!triggers.isEmpty()) selectedId = triggers.get(0).id;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 780 wide and keeps 12px of margin on each side; for example, width
        // 640 gives panelW 616 and left 12.
        panelW = Math.min(780, this.field_22789 - 24);
        left = (this.field_22789 - panelW) / 2;
        // Centres a block about 330 tall but never starts higher than 26px from the top.
        top = Math.max(26, (this.field_22790 - 330) / 2);
        // Counts the 25px rows that fit below the list start, keeping 68px in reserve, clamped to
        // 1..8. For example, height 300 gives top 26 and (300-26-68)/25 = 8, while height 240
        // gives 146/25 = 5.
        pageSize = Math.max(1, Math.min(8, (this.field_22790 - top - 68) / 25));
        listW = Math.min(360, panelW / 2);
        List<DirectorTriggerManager.Trigger> triggers = DirectorTriggerManager.forScene(sceneId);
        // Picks the first trigger again when the selection was cleared by deleting the last
        // trigger but triggers now exist.
        if (selectedId == null && !triggers.isEmpty()) selectedId = triggers.get(0).id;
        // Last valid page index. With 17 triggers and pageSize 8 it is (17-1)/8 = 2; with no
        // triggers it is 0, so an empty scene still shows page 0.
        int maxPage = Math.max(0, (triggers.size() - 1) / pageSize);
        // Needed when a resize shrinks pageSize or a delete shortens the list, which would
        // otherwise leave the stored page past the end.
        page = Math.max(0, Math.min(page, maxPage));
        int start = page * pageSize;
        for (int i = 0; i < pageSize && start + i < triggers.size(); i++) {
            DirectorTriggerManager.Trigger t = triggers.get(start + i);
            String state = t.enabled ? "ON" : "OFF";
            String label = (t.id.equals(selectedId) ? "▶ " : "") + t.id + " · " + state;
            // Each row's lambda captures its own trigger t; a click selects it and rebuilds so the
            // arrow marker moves to that row.
            this.method_37063(class_4185.method_46430(UiLanguage.text(label), b -> { selectedId = t.id; rebuild(); })
                    .method_46434(left, top + 22 + i * 25, listW, 20).method_46431());
        }
        // The pager sits in the first row slot below the last list row.
        int pagerY = top + 22 + pageSize * 25;
        this.method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> { if (page > 0) { page--; rebuild(); } })
                .method_46434(left, pagerY, 42, 20).method_46431());
        // maxPage is captured from this build, and every page change rebuilds, so the bound always
        // matches the current list.
        this.method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> { if (page < maxPage) { page++; rebuild(); } })
                .method_46434(left + listW - 42, pagerY, 42, 20).method_46431());

        int rx = left + listW + 16;
        int rw = panelW - listW - 16;
        // Two buttons share the first action row with a 6px gap between them. The second takes the
        // remainder, so an odd width loses no pixel.
        int areaW = (rw - 6) / 2;
        this.method_37063(class_4185.method_46430(UiLanguage.text("+ Вход в область"), b -> {
            // A null result means nothing was saved; the screen stays open and only shows a
            // message.
            DirectorTriggerManager.Trigger t = DirectorTriggerManager.createArea(sceneId, this.field_22787);
            if (t == null) {
                Bridge.message("Триггер не сохранён: проверь JSON и latest.log.");
                return;
            }
            selectedId = t.id;
            // selectedId is set before the editor opens, so the new trigger is already the
            // selection when this screen is shown again.
            this.field_22787.method_1507(new DirectorTriggerEditorScreen(this, t.id));
        }).method_46434(rx, rowY(0), areaW, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("+ Выход из области"), b -> {
            DirectorTriggerManager.Trigger t = DirectorTriggerManager.createExitArea(sceneId, this.field_22787);
            if (t == null) {
                Bridge.message("Триггер не сохранён: проверь JSON и latest.log.");
                return;
            }
            selectedId = t.id;
            this.field_22787.method_1507(new DirectorTriggerEditorScreen(this, t.id));
        }).method_46434(rx + areaW + 6, rowY(0), rw - areaW - 6, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("+ ПКМ по NPC / сущности"), b -> {
            // The entity comes from EasyNpcCompat.rememberedNpc(), and createEntity decides what
            // to do with it. A null trigger is reported the same way as for the other create
            // buttons.
            class_1297 e = EasyNpcCompat.rememberedNpc();
            DirectorTriggerManager.Trigger t = DirectorTriggerManager.createEntity(sceneId, e);
            if (t == null) {
                Bridge.message("Триггер не сохранён: проверь JSON и latest.log.");
                return;
            }
            selectedId = t.id;
            this.field_22787.method_1507(new DirectorTriggerEditorScreen(this, t.id));
        }).method_46434(rx, rowY(1), rw, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("+ Сюжетный сигнал"), b -> {
            DirectorTriggerManager.Trigger t = DirectorTriggerManager.createSignal(sceneId);
            if (t == null) {
                Bridge.message("Триггер не сохранён: проверь JSON и latest.log.");
                return;
            }
            selectedId = t.id;
            this.field_22787.method_1507(new DirectorTriggerEditorScreen(this, t.id));
        }).method_46434(rx, rowY(2), rw, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("Редактировать выбранный"), b -> {
            if (selectedId != null) this.field_22787.method_1507(new DirectorTriggerEditorScreen(this, selectedId));
        }).method_46434(rx, rowY(3), rw, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("Сбросить Once выбранного"), b -> {
            // No rebuild follows, because the row labels show only the enabled state, which this
            // reset does not touch.
            if (selectedId != null) DirectorTriggerManager.resetCompleted(selectedId);
        }).method_46434(rx, rowY(4), rw, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("Удалить выбранный"), b -> {
            if (selectedId != null) {
                // When the delete fails, the selection and the list are left unchanged.
                if (!DirectorTriggerManager.delete(selectedId)) {
                    Bridge.message("Триггер не удалён: проверь JSON и latest.log.");
                    return;
                }
                // Selection falls back to the first remaining trigger, or to null when none are
                // left.
                List<DirectorTriggerManager.Trigger> remaining = DirectorTriggerManager.forScene(sceneId);
                selectedId = remaining.isEmpty() ? null : remaining.get(0).id;
                rebuild();
            }
        }).method_46434(rx, rowY(5), rw, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("Назад к сценам"), b -> this.method_25419())
                .method_46434(rx, rowY(6), rw, 20).method_46431());
    }

    /**
     * The action-row step is one sixth of the height below top minus 46, kept between 20 and 28.
     * For example, height 300 with top 26 gives 228/6 = 38, capped to 28, so row 6 sits at y =
     * 26+22+168 = 216.
     */
    private int rowY(int row) { return top + 22 + row * Math.min(28, Math.max(20, (this.field_22790 - top - 46) / 6)); }

    /**
     * Removes all widgets and runs init again, so labels, paging and selection markers are rebuilt
     * from the current state.
     */
    private void rebuild() { this.method_37067(); this.method_25426(); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g, mouseX, mouseY, delta);
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27534(this.field_22793, UiLanguage.text("ТРИГГЕРЫ · " + sceneId), this.field_22789 / 2, top - 18, 0xFFD9F4FF);
        g.method_27535(this.field_22793, UiLanguage.text("Сохранённые триггеры"), left, top + 10, 0xFFA9C2CE);
        int rx = left + listW + 16;
        DirectorTriggerManager.Trigger selected = selectedId == null ? null : DirectorTriggerManager.get(selectedId);
        // The selected trigger's type is shown under the back button only on screens taller than
        // 350, where there is room. It is looked up by id every frame, so an id that no longer
        // resolves draws nothing.
        if (selected != null && this.field_22790 > 350) {
            g.method_27535(this.field_22793, UiLanguage.text("Выбран: " + selected.typeLabel()), rx, rowY(6) + 28, 0xFF9DB4BF);
        }
    }

    /**
     * Only returns to the parent; trigger changes were already saved through the manager calls
     * behind each button.
     */
    @Override public void method_25419() { this.field_22787.method_1507(parent); }
}
