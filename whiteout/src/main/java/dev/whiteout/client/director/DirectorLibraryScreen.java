/*
 * Shows the saved director scenes as a paged, sorted list on the left and a column of actions for
 * the selected scene on the right. The screen keeps its state in three fields: the selected id,
 * the current page and the page size. Each action that changes that state calls rebuild, which
 * clears the widgets and runs the init method again. Buttons either change the selection or page,
 * or hand the selected id to DirectorLibrary, DirectorPlayer, the editor screen or the triggers
 * screen. Closing goes back to the parent screen when one was given.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorLibraryScreen extends class_437 {
    private final class_437 parent;
    private String selectedId;
    private int page;
    private int pageSize = 8;
    private class_342 newId;
    private int left;
    private int top;
    private int panelW;
    private int listW;

    /**
     * The row step grows with the free height below top, bounded to 18..26. With height 200 and
     * top 26, (200 - 26 - 46) / 7 = 18. With height 250, 178 / 7 = 25. With height 400 and top 35,
     * 45 is capped to 26.
     */
    private int rowY(int row) {
        return top + 22 + row * Math.min(26, Math.max(18, (field_22790 - top - 46) / 7));
    }

    public DirectorLibraryScreen() {
        this(null);
    }

    public DirectorLibraryScreen(class_437 parent) {
        super(UiLanguage.text("Whiteout Director · Сцены"));
        this.parent = parent;
        // Picks the smallest id by plain case-sensitive ordering, or null when the library is
        // empty; init fills it in later if it is still null.
        this.selectedId = DirectorLibrary.all().stream().map(s -> s.id).sorted().findFirst().orElse(null);
    }

    @Override protected void method_25426() {
        // Layout values are recomputed on every init, so a resize or rebuild places everything
        // from the current width and height.
        panelW = Math.min(780, field_22789 - 24);
        left = (field_22789 - panelW) / 2;
        top = Math.max(26, (field_22790 - 330) / 2);
        // Scene rows are 25 apart and end above the navigation row at rowY(7). With height 400 and
        // top 35, (182 + 5) / 25 = 7 rows fit, capped to 8, and never fewer than 1.
        pageSize = Math.max(1, Math.min(8, (rowY(7) - top - 22 + 5) / 25));
        listW = Math.min(330, panelW / 2 - 10);
        method_37063(class_4185.method_46430(UiLanguage.text(UiLanguage.toggleLabel()), b -> {
            UiLanguage.toggle();
            rebuild();
        }).method_46434(Math.max(6, field_22789 - 166), 4, 160, 20).method_46431());
        List<DirectorScene> scenes = scenes();
        if (selectedId == null && !scenes.isEmpty()) selectedId = scenes.get(0).id;
        // Integer division gives the last page index: 17 scenes with page size 8 give 16 / 8 = 2.
        // With no scenes, -1 / 8 truncates to 0, so maxPage is never negative.
        int maxPage = Math.max(0, (scenes.size() - 1) / pageSize);
        // Clamps the page kept from an earlier init, because the scene count or page size may have
        // shrunk since then.
        page = Math.max(0, Math.min(page, maxPage));
        int start = page * pageSize;
        for (int i = 0; i < pageSize && start + i < scenes.size(); i++) {
            DirectorScene s = scenes.get(start + i);
            boolean selected = s.id.equals(selectedId);
            // Duration is shown in seconds at 20 ticks each, so 70 ticks reads "3.5s". The ▶
            // prefix marks the selected row.
            String label = (selected ? "▶ " : "") + s.id + "   " + String.format(Locale.ROOT, "%.1fs", s.durationTicks / 20f);
            method_37063(class_4185.method_46430(UiLanguage.text(label), b -> {
                selectedId = s.id;
                rebuild();
            }).method_46434(left, top + 22 + i * 25, listW, 20).method_46431());
        }
        method_37063(class_4185.method_46430(UiLanguage.text("<"), b -> {
            if (page > 0) { page--; rebuild(); }
        }).method_46434(left, rowY(7), 42, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text(">"), b -> {
            // maxPage is captured from this init. Once the page changes, rebuild recomputes it.
            if (page < maxPage) { page++; rebuild(); }
        }).method_46434(left + listW - 42, rowY(7), 42, 20).method_46431());
        int rx = left + listW + 16;
        int rw = panelW - listW - 16;
        newId = new class_342(field_22793, rx, rowY(0), rw, 20, UiLanguage.text("ID новой сцены"));
        newId.method_1880(64);
        // Suggests the next free-looking id from the count, for example scene_4 when 3 scenes
        // exist. The id is not checked against existing ones here.
        newId.method_1852("scene_" + (scenes.size() + 1));
        method_37063(newId);
        method_37063(class_4185.method_46430(UiLanguage.text("+ Создать сцену"), b -> createScene()).method_46434(rx, rowY(1), rw, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Редактировать выбранную"), b -> editSelected()).method_46434(rx, rowY(2), rw, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("▶ Проиграть выбранную"), b -> playSelected()).method_46434(rx, rowY(3), rw, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Триггеры запуска"), b -> openTriggers()).method_46434(rx, rowY(4), rw, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Удалить выбранную"), b -> deleteSelected()).method_46434(rx, rowY(5), rw, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Перезагрузить JSON"), b -> {
            // Reloads scenes and triggers from disk before redrawing, so the list and trigger
            // counts match the files.
            DirectorLibrary.load();
            DirectorTriggerManager.load();
            rebuild();
        }).method_46434(rx, rowY(6), rw, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Готово"), b -> method_25419()).method_46434(rx, rowY(7), rw, 20).method_46431());
    }

    private List<DirectorScene> scenes() {
        List<DirectorScene> out = new ArrayList<>(DirectorLibrary.all());
        // Sorts case-insensitively with a fixed locale, so "Intro" and "intro" sort next to each
        // other on any system locale.
        out.sort(Comparator.comparing(s -> s.id.toLowerCase(Locale.ROOT)));
        return out;
    }

    private void rebuild() {
        // The widgets are cleared before init runs again; without this, each rebuild would stack a
        // second copy of every button.
        method_37067();
        method_25426();
    }

    private void createScene() {
        String id = newId.method_1882().trim();
        // A blank or whitespace-only id does nothing. Other ids go to getOrCreate, so an existing
        // id opens that scene instead of making a duplicate.
        if (id.isBlank()) return;
        DirectorScene scene = DirectorLibrary.getOrCreate(id);
        if (!DirectorLibrary.save(scene)) {
            Bridge.message("Director: сцена не сохранена");
            return;
        }
        // Selection is set before switching screens, and this screen is passed as the editor's
        // parent.
        selectedId = scene.id;
        field_22787.method_1507(new DirectorEditorScreen(this, scene.id));
    }

    private void editSelected() {
        if (selectedId != null) field_22787.method_1507(new DirectorEditorScreen(this, selectedId));
    }

    private void playSelected() {
        if (selectedId == null) return;
        // Switches to no screen before starting playback, so the scene plays with the menu closed.
        field_22787.method_1507(null);
        DirectorPlayer.play(selectedId);
    }

    private void openTriggers() {
        if (selectedId != null) field_22787.method_1507(new DirectorTriggersScreen(this, selectedId));
    }

    private void deleteSelected() {
        if (selectedId == null) return;
        String deleting = selectedId;
        if (!DirectorLibrary.delete(deleting)) {
            Bridge.message("Director: сцена не удалена. Проверь JSON и latest.log.");
            return;
        }
        List<DirectorScene> scenes = scenes();
        // The page is re-clamped after removal. For example, 9 scenes at page size 8 on page 1:
        // deleting one leaves 8, maxPage becomes 7 / 8 = 0, and the first scene is selected.
        int maxPage = Math.max(0, (scenes.size() - 1) / pageSize);
        page = Math.min(page, maxPage);
        selectedId = scenes.isEmpty() ? null : scenes.get(Math.min(page * pageSize, scenes.size() - 1)).id;
        Bridge.message("Director: сцена удалена: " + deleting);
        rebuild();
    }

    @Override public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) { super.method_25420(graphics, mouseX, mouseY, delta); }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_25420(graphics, mouseX, mouseY, delta);
        super.method_25394(graphics, mouseX, mouseY, delta);
        graphics.method_27534(field_22793, UiLanguage.text("WHITEOUT DIRECTOR · СЦЕНЫ"), field_22789 / 2, top - 18, 0xFFD9F4FF);
        graphics.method_27535(field_22793, UiLanguage.text("Сохранённые катсцены"), left, top + 10, 0xFFA9C2CE);
        graphics.method_27535(field_22793, UiLanguage.text("Новая сцена"), left + listW + 16, top + 10, 0xFFA9C2CE);
        graphics.method_27535(field_22793, UiLanguage.text("" + (page + 1)), left + 50, rowY(7) + 6, 0xFF8EA3AE);
        DirectorScene scene = selectedId == null ? null : DirectorLibrary.get(selectedId);
        // The summary line sits at top + 276, so it is drawn only on screens taller than 350 and
        // only when the selected id still resolves to a scene.
        if (scene != null && field_22790 > 350) {
            int rx = left + listW + 16;
            int y = top + 276;
            String info = scene.id + " · " + String.format(Locale.ROOT, "%.1fs", scene.durationTicks / 20f)
                    + " · камера " + scene.camera.size() + " · события " + scene.events.size()
                    + " · триггеры " + DirectorTriggerManager.countForScene(scene.id);
            graphics.method_27535(field_22793, UiLanguage.text(info), rx, y, 0xFF9DB4BF);
        }
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one. Without a parent, the inherited close
        // behaviour is used.
        if (parent != null) field_22787.method_1507(parent);
        else super.method_25419();
    }
}
