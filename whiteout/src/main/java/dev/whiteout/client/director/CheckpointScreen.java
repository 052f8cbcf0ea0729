/*
 * Lists the checkpoints from Bridge.snapshot seven per page and sends save, load and delete
 * requests for the ID that is typed or picked. method_25426 builds the action buttons, refreshes a
 * sorted copy of the snapshot into visible, and adds one row button per checkpoint on the current
 * page; a row click copies its ID into idField. Changing page or pressing refresh rebuilds every
 * widget, carrying the typed ID across because the rebuild creates a new field. Validation and
 * status messages go into the inherited error field.
 */
package dev.whiteout.client.director;

import dev.whiteout.CheckpointRules;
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

public final class CheckpointScreen extends DirectorForm {
    private class_342 idField;
    /**
     * Holds copies, so changes to the snapshot show only after the next refresh.
     */
    private final List<CheckpointRules.Checkpoint> visible = new ArrayList<>();
    /**
     * Survives rebuilds and is clamped back into range by refresh.
     */
    private int page;
    public CheckpointScreen(class_437 parent) { super(parent, "Whiteout · Checkpoints"); }

    @Override protected void method_25426() {
        layout();
        // On first open idField is still null, so the default ID is "checkpoint"; the 64-character
        // limit matches the regex bound of 1 + 63.
        idField = field(x, 38, w, "Checkpoint ID", selectedId()); idField.method_1880(64);
        int gap = 6, half = (w - gap) / 2;
        method_37063(class_4185.method_46430(UiLanguage.text("Сохранить здесь"), b -> save()).method_46434(x, 66, half, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Начать отсюда"), b -> load()).method_46434(x + half + gap, 66, w - half - gap, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Удалить"), b -> delete()).method_46434(x, 92, half, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Обновить"), b -> {
            // The rebuild re-reads Bridge.snapshot as it stands right after the request.
            Bridge.request(); rebuild();
        }).method_46434(x + half + gap, 92, w - half - gap, 20).method_46431());
        refresh();
        addRows();
        button(x, field_22790 - 28, w, "Назад", this::method_25419);
    }

    private void refresh() {
        String keep = selectedId();
        visible.clear();
        for (CheckpointRules.Checkpoint checkpoint : Bridge.snapshot.checkpoints.values()) if (checkpoint != null) visible.add(checkpoint.copy());
        visible.sort(Comparator.comparing(checkpoint -> checkpoint.id));
        // Index of the last page: 7 checkpoints give 0, 8 give 1, and an empty list gives 0.
        int pages = Math.max(0, (visible.size() - 1) / 7);
        page = Math.max(0, Math.min(page, pages));
        if (idField != null && !keep.isBlank()) idField.method_1852(keep);
    }

    private void addRows() {
        // Rows start at y 126, 23 apart, so the seventh row sits at 264 and the pager just below
        // the last row.
        int start = page * 7, end = Math.min(visible.size(), start + 7), y = 126;
        for (int i = start; i < end; i++) {
            CheckpointRules.Checkpoint checkpoint = visible.get(i);
            String text = checkpoint.id + " · " + String.format(Locale.ROOT, "%.0f %.0f %.0f", checkpoint.x, checkpoint.y, checkpoint.z);
            // A row click only fills the ID field; loading still needs the separate button.
            method_37063(class_4185.method_46430(UiLanguage.text(text), b -> idField.method_1852(checkpoint.id)).method_46434(x, y, w, 20).method_46431());
            y += 23;
        }
        // The pager appears only when there is more than one page.
        if (visible.size() > 7) {
            int half = (w - 6) / 2;
            method_37063(class_4185.method_46430(UiLanguage.text("← Страница"), b -> changePage(-1)).method_46434(x, y + 2, half, 20).method_46431());
            method_37063(class_4185.method_46430(UiLanguage.text("Страница →"), b -> changePage(1)).method_46434(x + half + 6, y + 2, w - half - 6, 20).method_46431());
        }
    }

    private void changePage(int delta) {
        int pages = Math.max(0, (visible.size() - 1) / 7);
        int next = Math.max(0, Math.min(pages, page + delta));
        // At the first or last page a click does nothing instead of rebuilding.
        if (next == page) return;
        page = next;
        rebuild();
    }

    private void rebuild() {
        String id = selectedId();
        // Clearing and re-running init replaces idField, so the ID read beforehand is written back
        // into the new field.
        method_37067();
        method_25426();
        if (idField != null) idField.method_1852(id);
    }
    private String selectedId() { return idField == null ? "checkpoint" : idField.method_1882().trim(); }
    private boolean validId() {
        String id = selectedId();
        // The ID must start with a letter or underscore and be 1–64 characters long: "cp.1:a"
        // passes, "1cp" fails.
        if (!id.matches("[A-Za-z_][A-Za-z0-9_.:-]{0,63}")) { error = "ID: буква/_ в начале, затем буквы/цифры/_.:-"; return false; }
        return true;
    }
    private void save() {
        if (!validId()) return;
        Bridge.checkpointSave(selectedId());
        // The message is set once the request is sent; it does not confirm that the save
        // succeeded.
        error = "Сохраняю checkpoint: " + selectedId();
    }
    private void load() {
        if (!validId()) return;
        // Loading and deleting require the ID in the local snapshot, while saving does not.
        if (!Bridge.snapshot.checkpoints.containsKey(selectedId())) { error = "Checkpoint не найден: " + selectedId(); return; }
        Bridge.checkpointLoad(selectedId());
        // Closes the screen once the load is requested.
        field_22787.method_1507(null);
    }
    private void delete() {
        if (!validId()) return;
        if (!Bridge.snapshot.checkpoints.containsKey(selectedId())) { error = "Checkpoint не найден: " + selectedId(); return; }
        Bridge.checkpointDelete(selectedId());
        error = "Удаляю checkpoint: " + selectedId();
    }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27535(field_22793, UiLanguage.text("ID чекпоинта"), x, 26, 0xFF8FA6B2);
        g.method_27535(field_22793, UiLanguage.text("Сохраняются: позиция, переменные, цели и одноразовые события"), x, 116, 0xFF9FB2BA);
        if (!visible.isEmpty()) {
            // Rounds up, so 8 checkpoints show 2 pages; an empty list skips this line.
            int totalPages = Math.max(1, (visible.size() + 6) / 7);
            g.method_27535(field_22793, UiLanguage.text("Сохранено: " + visible.size() + " · страница " + (page + 1) + "/" + totalPages),
                    x, field_22790 - 43, 0xFF8FA6B2);
        }
    }
}
