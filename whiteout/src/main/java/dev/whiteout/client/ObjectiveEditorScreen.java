/*
 * Runs a screen for creating, editing, testing and deleting objectives held in Bridge.snapshot.
 * Each change of state ends in method_25426, which clears the text fields and rebuilds every
 * widget from the draft; that is why each action calls read() first, so typed text reaches the
 * draft before the fields are recreated. The draft is always a GSON copy, and it only reaches the
 * world through Bridge calls (save, event, reset, delete) that are given further copies.
 * refreshFromSnapshot reloads the selected objective when new data arrives.
 */
package dev.whiteout.client;

import dev.whiteout.ObjectiveRules;
import dev.whiteout.Store;
import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Полноценный редактор целей: создание, настройка, испытание и удаление. */
public final class ObjectiveEditorScreen extends class_437 {
    /**
     * Working copy being edited, or null when nothing is selected; it decides whether the
     * right-hand panel is built at all.
     */
    private ObjectiveRules.Objective draft;
    /**
     * Id used by refreshFromSnapshot to find the edited objective again; an empty value means
     * nothing is selected.
     */
    private String selectedId = "";
    /**
     * True while the draft has not yet been found in the snapshot; only then is the ID field shown
     * and read.
     */
    private boolean newObjective;
    /**
     * Arms the two-click delete; every select, create, save and test action clears it.
     */
    private boolean confirmDelete;
    private int listPage;
    private int page;
    private int left;
    private int top;
    private int panel;
    private int contentWidth;
    private String error = "";

    /**
     * Text boxes of the current page keyed by their label; insertion order is kept so labels
     * render in build order, and read() only copies keys present here.
     */
    private final Map<String, class_342> fields = new LinkedHashMap<>();

    public ObjectiveEditorScreen() {
        super(UiLanguage.text("WHITEOUT · ЦЕЛИ"));
    }

    @Override
    protected void method_25426() {
        method_37067();
        fields.clear();
        // Centres a 640-wide layout with a minimum margin of 8: field_22789 = 1000 gives left =
        // 180, so panel = 324.
        left = Math.max(8, (field_22789 - 640) / 2);
        top = Math.max(16, (field_22790 - 250) / 2);
        panel = left + 144;
        // Clamped to 230..480; with field_22789 = 1000 and panel = 324, 1000 - 324 - 12 = 664
        // becomes 480.
        contentWidth = Math.max(230, Math.min(480, field_22789 - panel - 12));

        // read() runs before the toggle because the rebuild would otherwise recreate the fields
        // from stale draft values and drop typed text.
        button(Math.max(8, field_22789 - 166), 4, 158, UiLanguage.toggleLabel(), () -> { read(); UiLanguage.toggle(); method_25426(); });

        button(left, top, 132, "+ Новая цель", this::createDraft);
        List<ObjectiveRules.Objective> allObjectives = objectives();
        int rows = 6;
        int start = listPage * rows;
        // Steps back one page when deletions leave the current page empty: 6 objectives on
        // listPage 1 gives start 6 >= 6, so listPage becomes 0.
        if (start >= allObjectives.size() && listPage > 0) { listPage--; start = listPage * rows; }
        for (int i = start; i < Math.min(start + rows, allObjectives.size()); i++) {
            ObjectiveRules.Objective objective = allObjectives.get(i);
            String marker = switch (objective.status) {
                case ACTIVE -> "[A] ";
                case COMPLETED -> "[✓] ";
                case FAILED -> "[X] ";
                default -> "";
            };
            String label = (Objects.equals(selectedId, objective.id) ? "> " : "") + marker + objective.title;
            button(left, top + 26 + (i - start) * 23, 132, field_22793.method_27523(label, 126),
                    () -> select(objective.id));
        }
        button(left, top + 169, 63, "←", () -> { read(); listPage = Math.max(0, listPage - 1); method_25426(); });
        button(left + 69, top + 169, 63, "→", () -> {
            read();
            // Advances only if a further row exists: with 7 objectives, page 0 moves on (6 < 7)
            // but page 1 stays (12 < 7 is false).
            if ((listPage + 1) * rows < allObjectives.size()) listPage++;
            method_25426();
        });
        button(left, top + 197, 132, "Закрыть", this::method_25419);

        if (draft == null) return;
        // Third tab takes the remainder so the three tabs fill contentWidth: 480 gives 158, 158
        // and 480 - 322 = 158; 230 gives 74, 74 and 76.
        int tabColumns = Math.max(60, (contentWidth - 6) / 3);
        button(panel, top, tabColumns, page == 0 ? "[Основное]" : "Основное", () -> changePage(0));
        button(panel + tabColumns + 3, top, tabColumns, page == 1 ? "[Логика]" : "Логика",
                () -> changePage(1));
        button(panel + 2 * (tabColumns + 3), top, contentWidth - 2 * (tabColumns + 3),
                page == 2 ? "[Тест]" : "Тест", () -> changePage(2));

        if (page == 0) buildMain();
        else if (page == 1) buildLogic();
        else buildTest();

        int actionWidth = (contentWidth - 6) / 2;
        button(panel, top + 203, actionWidth, "Сохранить", this::save);
        button(panel + actionWidth + 6, top + 203, actionWidth, confirmDelete ? "Точно удалить?" : "Удалить", this::delete);
    }

    private void buildMain() {
        // The ID is editable only for an objective that has not been saved yet, which matches the
        // newObjective guard in read().
        if (newObjective) field("ID", draft.id, panel, top + 37, contentWidth, 64);
        field("Название", draft.title, panel, top + 73, contentWidth, 160);
        field("Описание", draft.description, panel, top + 109, contentWidth, 1024);
        field("Текст обновления", draft.updateText, panel, top + 145, contentWidth, 1024);
        int statusWidth = (contentWidth - 6) / 2;
        button(panel, top + 173, statusWidth, "Скрытая: " + (draft.hidden ? "ДА" : "НЕТ"), () -> {
            read();
            draft.hidden = !draft.hidden;
            method_25426();
        });
        button(panel + statusWidth + 6, top + 173, statusWidth, "Статус: " + statusName(draft.status), () -> {
        });
    }

    private void buildLogic() {
        button(panel, top + 38, contentWidth,
                "Условия запуска + START actions  [" + draft.conditions.size()
                        + "/" + draft.onStart.size() + "]",
                () -> {
                    read();
                    // Only the start editor gets the draft's condition list; the other three pass
                    // a fresh empty list as conditions together with false.
                    field_22787.method_1507(new StoryRulesScreen(this, draft.conditions, draft.onStart, true, "Цель · запуск"));
                });
        button(panel, top + 67, contentWidth, "UPDATE actions  [" + draft.onUpdate.size() + "]", () -> {
            read();
            field_22787.method_1507(new StoryRulesScreen(this, new ArrayList<>(), draft.onUpdate, false, "Цель · update actions"));
        });
        button(panel, top + 96, contentWidth, "COMPLETE actions  [" + draft.onComplete.size() + "]", () -> {
            read();
            field_22787.method_1507(new StoryRulesScreen(this, new ArrayList<>(), draft.onComplete, false, "Цель · complete actions"));
        });
        button(panel, top + 125, contentWidth, "FAIL actions  [" + draft.onFail.size() + "]", () -> {
            read();
            field_22787.method_1507(new StoryRulesScreen(this, new ArrayList<>(), draft.onFail, false, "Цель · fail actions"));
        });
    }

    private void buildTest() {
        int half = (contentWidth - 6) / 2;
        button(panel, top + 62, half, "Запустить", () -> runtime(ObjectiveRules.Event.START));
        button(panel + half + 6, top + 62, half, "Обновить", () -> runtime(ObjectiveRules.Event.UPDATE));
        button(panel, top + 91, half, "Завершить", () -> runtime(ObjectiveRules.Event.COMPLETE));
        button(panel + half + 6, top + 91, half, "Провалить", () -> runtime(ObjectiveRules.Event.FAIL));
        button(panel, top + 127, contentWidth, "Сбросить цель в НЕАКТИВНА", this::reset);
    }

    private void createDraft() {
        draft = new ObjectiveRules.Objective();
        draft.id = nextId();
        draft.title = "Новая цель";
        selectedId = draft.id;
        newObjective = true;
        confirmDelete = false;
        page = 0;
        error = "";
        method_25426();
    }

    /**
     * Picks the lowest free objective_N starting at 1, checked against the snapshot only: with
     * objective_1 and objective_2 present it returns objective_3.
     */
    private String nextId() {
        int index = 1;
        while (Bridge.snapshot.objectives.containsKey("objective_" + index)) index++;
        return "objective_" + index;
    }

    private void select(String id) {
        ObjectiveRules.Objective chosen = Bridge.snapshot.objectives.get(id);
        if (chosen == null) return;
        // Editing a GSON copy keeps the snapshot objective untouched until a Bridge call sends a
        // change.
        draft = copy(chosen);
        selectedId = id;
        newObjective = false;
        confirmDelete = false;
        page = 0;
        error = "";
        method_25426();
    }

    /**
     * ACTIVE objectives come first, then all others; ties sort by id in ascending string order.
     */
    private List<ObjectiveRules.Objective> objectives() {
        List<ObjectiveRules.Objective> result = new ArrayList<>(Bridge.snapshot.objectives.values());
        result.sort(Comparator.comparing((ObjectiveRules.Objective objective) ->
                objective.status == ObjectiveRules.Status.ACTIVE ? 0 : 1).thenComparing(objective -> objective.id));
        return result;
    }

    /**
     * If read() throws, page stays as it was and only the error text changes, so the user remains
     * on the invalid tab.
     */
    private void changePage(int next) {
        try {
            read();
            page = next;
            error = "";
            method_25426();
        } catch (Exception ex) {
            error = message(ex, "Проверь поля цели");
        }
    }

    private void save() {
        try {
            read();
            draft.validate();
            // Duplicate ids are rejected only for new drafts; an existing objective keeps its own
            // id because its ID field is never built.
            if (newObjective && Bridge.snapshot.objectives.containsKey(draft.id)) {
                throw new IllegalArgumentException("Такой ID уже существует");
            }
            // newObjective is not cleared here; refreshFromSnapshot clears it once the snapshot
            // contains selectedId.
            selectedId = draft.id;
            confirmDelete = false;
            error = "";
            Bridge.saveObjective(copy(draft));
        } catch (Exception ex) {
            error = message(ex, "Проверь поля цели");
        }
    }

    /**
     * Performs the same checks as save, then sends the event with a copy of the draft.
     */
    private void runtime(ObjectiveRules.Event event) {
        try {
            read();
            draft.validate();
            if (newObjective && Bridge.snapshot.objectives.containsKey(draft.id)) {
                throw new IllegalArgumentException("Такой ID уже существует");
            }
            // UPDATE alone demands update text; the other events accept a blank one.
            if (event == ObjectiveRules.Event.UPDATE && draft.updateText.isBlank()) {
                throw new IllegalArgumentException("Для UPDATE заполни текст обновления");
            }
            selectedId = draft.id;
            confirmDelete = false;
            error = "";
            Bridge.objectiveEvent(copy(draft), event);
        } catch (Exception ex) {
            error = message(ex, "Не удалось изменить статус");
        }
    }

    /**
     * Unlike save and runtime, this skips the duplicate-id check for new drafts.
     */
    private void reset() {
        try {
            read();
            draft.validate();
            selectedId = draft.id;
            confirmDelete = false;
            error = "";
            Bridge.resetObjective(copy(draft));
        } catch (Exception ex) {
            error = message(ex, "Не удалось сбросить цель");
        }
    }

    private void delete() {
        if (draft == null) return;
        // An unsaved draft is dropped locally without any Bridge call and without asking for
        // confirmation.
        if (newObjective) {
            draft = null;
            selectedId = "";
            newObjective = false;
            confirmDelete = false;
            method_25426();
            return;
        }
        // The first click on a saved objective only arms confirmDelete and relabels the button;
        // the second click deletes.
        if (!confirmDelete) {
            read();
            confirmDelete = true;
            method_25426();
            return;
        }
        String id = draft.id;
        draft = null;
        selectedId = "";
        confirmDelete = false;
        // The id is taken before draft is cleared, because the draft is needed to know what to
        // delete.
        Bridge.deleteObjective(id);
        method_25426();
    }

    /**
     * Copies only the fields built on the current page, so switching tabs never blanks values from
     * other pages; get() trims each value.
     */
    private void read() {
        if (draft == null) return;
        if (newObjective && fields.containsKey("ID")) draft.id = get("ID");
        if (fields.containsKey("Название")) draft.title = get("Название");
        if (fields.containsKey("Описание")) draft.description = get("Описание");
        if (fields.containsKey("Текст обновления")) draft.updateText = get("Текст обновления");
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean hasDraft() {
        return draft != null;
    }

    /**
     * Any unsaved edits to the selected objective are replaced by the snapshot version; if it is
     * no longer present (for example after deletion), the selection is cleared.
     */
    public void refreshFromSnapshot() {
        if (selectedId.isEmpty()) {
            method_25426();
            return;
        }
        ObjectiveRules.Objective chosen = Bridge.snapshot.objectives.get(selectedId);
        if (chosen != null) {
            draft = copy(chosen);
            newObjective = false;
        } else {
            draft = null;
            selectedId = "";
            newObjective = false;
        }
        error = "";
        method_25426();
    }

    /**
     * A JSON round-trip yields a new object graph, so nested condition and action lists are not
     * shared with the source.
     */
    private ObjectiveRules.Objective copy(ObjectiveRules.Objective source) {
        return Store.GSON.fromJson(Store.GSON.toJson(source), ObjectiveRules.Objective.class);
    }

    private String statusName(ObjectiveRules.Status status) {
        return switch (status) {
            case ACTIVE -> "АКТИВНА";
            case COMPLETED -> "ВЫПОЛНЕНА";
            case FAILED -> "ПРОВАЛЕНА";
            default -> "НЕАКТИВНА";
        };
    }

    /** Фон рисуется целиком в method_25394. */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Paints the full backdrop itself, which is why method_25420 is left empty.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xEE101719);
        // An error replaces the title in red until a later action clears it.
        graphics.method_27535(field_22793, error.isEmpty() ? field_22785 : UiLanguage.text(error),
                left, Math.max(3, top - 16), error.isEmpty() ? 0xFFB4DCE8 : 0xFFFF8888);
        super.method_25394(graphics, mouseX, mouseY, delta);
        if (draft == null) {
            graphics.method_25303(field_22793, UiLanguage.tr("Создай или выбери цель слева"), panel, top + 42, 0xFFD2DCE8);
            graphics.method_25303(field_22793, UiLanguage.tr("Открывается: /whiteout objectives"), panel, top + 58, 0xFF879B95);
            return;
        }
        if (page == 0) {
            if (!newObjective) {
                graphics.method_25303(field_22793, "ID: " + draft.id, panel, top + 42, 0xFF9FB6AE);
            }
            for (Map.Entry<String, class_342> entry : fields.entrySet()) {
                // Each label sits 10 pixels above its box and is looked up by the same key read()
                // uses.
                graphics.method_25303(field_22793, UiLanguage.tr(entry.getKey()), entry.getValue().method_46426(), entry.getValue().method_46427() - 10, 0xFFA3B6C8);
            }
        } else if (page == 1) {
            graphics.method_25303(field_22793, UiLanguage.tr("Все Conditions должны быть true для запуска цели."), panel, top + 160, 0xFF9FB6AE);
            graphics.method_25303(field_22793, UiLanguage.tr("Actions меняют Story Variables автоматически."), panel, top + 176, 0xFF7F918B);
        } else {
            // Recomputed on every frame, so it follows story variable changes in the snapshot
            // while the Test tab is open.
            boolean conditionsSatisfied = StoryRules.matches(Bridge.snapshot.storyVariables, draft.conditions);
            graphics.method_25303(field_22793, UiLanguage.tr("Статус: " + statusName(draft.status)), panel, top + 36, 0xFFB9D7CC);
            graphics.method_25303(field_22793, UiLanguage.tr("Условия запуска: " + (conditionsSatisfied ? "ВЫПОЛНЕНЫ" : "НЕ ВЫПОЛНЕНЫ")),
                    panel, top + 49, conditionsSatisfied ? 0xFF9FC8BC : 0xFFFF9999);
            String active = Bridge.snapshot.activeObjective == null || Bridge.snapshot.activeObjective.isEmpty()
                    ? UiLanguage.tr("нет") : Bridge.snapshot.activeObjective;
            graphics.method_25303(field_22793, UiLanguage.tr("Активная цель мира: ") + active, panel, top + 164, 0xFF7F918B);
            graphics.method_25303(field_22793, UiLanguage.tr("Кнопки теста сначала сохраняют текущие настройки."), panel, top + 180, 0xFF7F918B);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * A label with no box on the current page reads as an empty string.
     */
    private String get(String key) {
        class_342 box = fields.get(key);
        return box == null ? "" : box.method_1882().trim();
    }

    /**
     * The label doubles as map key and display text, so two fields with the same label would
     * replace each other in the map.
     */
    private void field(String label, String value, int x, int y, int w, int max) {
        class_342 box = new class_342(field_22793, x, y, w, 20, UiLanguage.text(label));
        box.method_1880(max);
        box.method_1852(value == null ? "" : value);
        fields.put(label, box);
        method_37063(box);
    }

    private void button(int x, int y, int w, String label, Runnable action) {
        // Exceptions from any action are caught here and shown as error text; width is forced to
        // at least 20.
        method_37063(class_4185.method_46430(UiLanguage.text(label), ignored -> {
            try { action.run(); } catch (Exception ex) { error = message(ex, "Ошибка"); }
        }).method_46434(x, y, Math.max(20, w), 20).method_46431());
    }

    private String message(Exception exception, String fallback) {
        // Falls back when the exception carries no message or only whitespace.
        return exception.getMessage() == null || exception.getMessage().isBlank() ? fallback : exception.getMessage();
    }
}
