/*
 * Edits story conditions and actions for a caller through copies of its two lists, which are
 * written back only by Apply; Cancel and close return to the parent screen and leave them
 * untouched. method_25426 rebuilds every widget from the screen's fields, so each handler updates
 * state and then calls it again. stash() copies the text fields into name and number before any
 * rebuild so typed text survives. The form edits the rule at index selected, where -1 means a new
 * rule, and saveEntry validates it and adds or replaces it in whichever list actionMode points at.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class StoryRulesScreen extends class_437 {
    private final class_437 parent;
    private final List<StoryRules.Condition> targetConditions;
    private final List<StoryRules.Condition> conditions = new ArrayList<>();
    private final List<StoryRules.Action> targetActions;
    private final List<StoryRules.Action> actions = new ArrayList<>();
    private final boolean allowConditions;
    private boolean actionMode;
    private boolean boolValue = true;
    private int page;
    /**
     * Index into the list shown by the current mode; -1 means the form builds a new rule.
     */
    private int selected = -1;
    private int x;
    private int panel;
    private int formY;
    private int rows;
    private StoryRules.Type type = StoryRules.Type.BOOL;
    private StoryRules.Operator operator = StoryRules.Operator.EQ;
    private StoryRules.Operation operation = StoryRules.Operation.SET;
    private String name = "";
    private String number = "0";
    private String error = "";
    private class_342 nameField;
    private class_342 numberField;

    public StoryRulesScreen(class_437 parent, List<StoryRules.Condition> conditions,
            List<StoryRules.Action> actions) {
        this(parent, conditions, actions, true, "Story Variables");
    }

    public StoryRulesScreen(class_437 parent, List<StoryRules.Condition> conditions,
            List<StoryRules.Action> actions, boolean allowConditions, String title) {
        super(UiLanguage.text(title));
        this.parent = parent;
        this.targetConditions = conditions;
        this.targetActions = actions;
        this.allowConditions = allowConditions;
        // Without conditions the screen can only ever show actions.
        this.actionMode = !allowConditions;
        // Each rule is round-tripped through JSON, which gives independent copies so edits do not
        // reach the caller's objects before Apply.
        for (StoryRules.Condition condition : conditions)
            this.conditions.add(Store.GSON.fromJson(Store.GSON.toJson(condition),
                    StoryRules.Condition.class));
        for (StoryRules.Action action : actions)
            this.actions.add(Store.GSON.fromJson(Store.GSON.toJson(action),
                    StoryRules.Action.class));
    }

    @Override
    protected void method_25426() {
        method_37067();
        panel = Math.min(560, field_22789 - 24);
        x = (field_22789 - panel) / 2;
        // Between 1 and 5 list rows: a height of 400 gives (400-220)/22 = 8, capped at 5, and a
        // height of 240 gives 0, raised to 1.
        rows = Math.max(1, Math.min(5, (field_22790 - 220) / 22));
        int half = (panel - 6) / 2;
        if (allowConditions) {
            button(x, 26, half, "Conditions (AND): " + conditions.size(), () -> switchMode(false));
            button(x + half + 6, 26, half, "Actions: " + actions.size(), () -> switchMode(true));
        } else {
            actionMode = true;
            button(x, 26, panel, "Actions: " + actions.size(), () -> {});
        }
        int size = actionMode ? actions.size() : conditions.size();
        // Clamps the page after deletions or stepping past either end; 7 rules with 5 rows allow
        // pages 0 and 1, and an empty list allows page 0.
        page = Math.max(0, Math.min(page, Math.max(0, (size - 1) / rows)));
        for (int row = 0; row < rows && page * rows + row < size; row++) {
            int index = page * rows + row;
            String label = actionMode ? actions.get(index).label()
                    : conditions.get(index).label();
            if (!actionMode)
                label = (conditions.get(index).test(Bridge.snapshot.storyVariables)
                        ? "[OK] "
                        : "[--] ") + label;
            String text = field_22793.method_27523(
                    (selected == index ? "> " : "") + label, panel - 42);
            button(x, 52 + row * 22, panel - 28, text, () -> select(index));
            // Each delete handler captures its row index; removing shifts later rules, so
            // selection is cleared instead of pointing at a different rule.
            button(x + panel - 24, 52 + row * 22, 24, "X", () -> {
                if (actionMode)
                    actions.remove(index);
                else
                    conditions.remove(index);
                selected = -1;
                name = "";
                method_25426();
            }).method_47400(class_7919.method_47407(UiLanguage.text("Remove rule")));
        }
        int nav = 54 + rows * 22;
        button(x, nav, 28, "<", () -> {
            stash();
            // The page may leave the valid range here; the clamp on the next rebuild brings it
            // back.
            page--;
            method_25426();
        }).method_47400(class_7919.method_47407(UiLanguage.text("Previous page")));
        button(x + 32, nav, 28, ">", () -> {
            stash();
            page++;
            method_25426();
        }).method_47400(class_7919.method_47407(UiLanguage.text("Next page")));
        button(x + 68, nav, panel - 68, "+ New", () -> {
            selected = -1;
            name = "";
            number = "0";
            error = "";
            method_25426();
        });
        formY = nav + 38;
        nameField = field(x, formY, half, "Variable", name, 64);
        if (actionMode) {
            button(x + half + 6, formY, half, operation.name(), () -> {
                stash();
                StoryRules.Operation[] all = StoryRules.Operation.values();
                // ADD forces an integer value and TOGGLE a boolean one, so the form cannot pair an
                // operation with the wrong type.
                operation = all[(operation.ordinal() + 1) % all.length];
                if (operation == StoryRules.Operation.ADD)
                    type = StoryRules.Type.INT;
                if (operation == StoryRules.Operation.TOGGLE)
                    type = StoryRules.Type.BOOL;
                method_25426();
            });
        } else {
            button(x + half + 6, formY, half, StoryRules.symbol(operator), () -> {
                stash();
                StoryRules.Operator[] all = StoryRules.Operator.values();
                // For BOOL the cycle wraps after the first two Operator constants, so only those
                // can be chosen for boolean conditions.
                operator = all[(operator.ordinal() + 1) % (type == StoryRules.Type.BOOL ? 2 : all.length)];
                method_25426();
            });
        }
        class_4185 typeButton = button(x, formY + 24, half, type.name(), () -> {
            stash();
            type = type == StoryRules.Type.BOOL ? StoryRules.Type.INT : StoryRules.Type.BOOL;
            // Switching to BOOL resets any operator other than EQ or NE to EQ.
            if (type == StoryRules.Type.BOOL && operator != StoryRules.Operator.EQ
                    && operator != StoryRules.Operator.NE)
                operator = StoryRules.Operator.EQ;
            method_25426();
        });
        // field_22763 gets true only for conditions or SET actions, the cases where the operation
        // does not fix the type.
        typeButton.field_22763 = !actionMode || operation == StoryRules.Operation.SET;
        // Cleared so stash() does not read a field left over from an earlier integer layout.
        numberField = null;
        if (type == StoryRules.Type.BOOL) {
            class_4185 valueButton = button(x + half + 6, formY + 24, half,
                    Boolean.toString(boolValue), () -> {
                        stash();
                        boolValue = !boolValue;
                        method_25426();
                    });
            valueButton.field_22763 = !actionMode
                    || operation != StoryRules.Operation.TOGGLE;
        } else {
            // A length of 11 fits the longest int text, "-2147483648".
            numberField = field(x + half + 6, formY + 24, half, "Integer", number, 11);
        }
        button(x, formY + 48, panel, selected < 0 ? "Add rule" : "Update rule", this::saveEntry);
        button(x, field_22790 - 26, half, "Apply", () -> {
            // A non-blank variable name means a pending form is saved first; if it fails
            // validation, its error stays shown and nothing is applied.
            if (!nameField.method_1882().isBlank() && !saveEntry())
                return;
            StoryRules.validate(conditions, actions);
            // The caller's lists are cleared and refilled in place, so the caller keeps its own
            // list objects.
            targetConditions.clear();
            targetConditions.addAll(conditions);
            targetActions.clear();
            targetActions.addAll(actions);
            method_25419();
        });
        button(x + half + 6, field_22790 - 26, half, "Cancel", this::method_25419);
    }

    private void stash() {
        if (nameField != null)
            name = nameField.method_1882();
        if (numberField != null)
            number = numberField.method_1882();
    }

    private void switchMode(boolean actions) {
        if (!allowConditions && !actions)
            return;
        if (actions == actionMode)
            return;
        // Same guard as Apply: a pending form must save before the mode changes, or the switch is
        // refused.
        if (!nameField.method_1882().isBlank() && !saveEntry())
            return;
        actionMode = actions;
        selected = -1;
        page = 0;
        error = "";
        name = "";
        operation = StoryRules.Operation.SET;
        operator = StoryRules.Operator.EQ;
        type = StoryRules.Type.BOOL;
        boolValue = true;
        number = "0";
        method_25426();
    }

    private void select(int index) {
        selected = index;
        StoryRules.Value value;
        if (actionMode) {
            StoryRules.Action a = actions.get(index);
            name = a.variable;
            operation = a.operation;
            value = a.value;
        } else {
            StoryRules.Condition c = conditions.get(index);
            name = c.variable;
            operator = c.operator;
            value = c.value;
        }
        // TOGGLE actions always show a boolean form, whatever type their stored value has.
        type = actionMode && operation == StoryRules.Operation.TOGGLE
                ? StoryRules.Type.BOOL
                : value.type;
        boolValue = value.bool;
        number = Integer.toString(value.integer);
        error = "";
        method_25426();
    }

    private boolean saveEntry() {
        stash();
        try {
            StoryRules.Value value = type == StoryRules.Type.BOOL
                    ? StoryRules.Value.of(boolValue)
                    : StoryRules.Value.of(Integer.parseInt(number.trim()));
            int size = actionMode ? actions.size() : conditions.size();
            // The cap applies only to adding; updating an existing rule is allowed at the limit.
            if (selected < 0 && size >= StoryRules.MAX_RULES)
                throw new IllegalArgumentException("Maximum 64 rules");
            if (actionMode) {
                StoryRules.Action a = new StoryRules.Action();
                a.variable = name.trim();
                a.operation = operation;
                a.value = value;
                a.validate();
                if (selected < 0)
                    actions.add(a);
                else
                    actions.set(selected, a);
            } else {
                StoryRules.Condition c = new StoryRules.Condition();
                c.variable = name.trim();
                c.operator = operator;
                c.value = value;
                c.validate();
                if (selected < 0)
                    conditions.add(c);
                else
                    conditions.set(selected, c);
            }
            // A new rule was appended at the old size, so it becomes selected; with 5 rows, adding
            // a sixth rule selects index 5 and moves to page 1.
            if (selected < 0)
                selected = size;
            page = selected / rows;
            error = "";
            method_25426();
            return true;
        } catch (IllegalArgumentException e) {
            // On failure the form keeps its values and the message is drawn above the bottom
            // buttons.
            error = e.getMessage();
            return false;
        }
    }

    private class_342 field(int x, int y, int w, String label, String value, int max) {
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(label));
        f.method_1880(max);
        f.method_1852(value);
        return method_37063(f);
    }

    private class_4185 button(int x, int y, int w, String text, Runnable action) {
        return method_37063(class_4185.method_46430(UiLanguage.text(text), b -> action.run())
                .method_46434(x, y, w, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 g, int x, int y, float delta) {
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0xEE151A1C);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 9, 0xFFE7F1EC);
        super.method_25394(g, mx, my, delta);
        g.method_25303(field_22793, "Variable", x, formY - 11, 0xFFBDCEC5);
        if (!error.isEmpty())
            g.method_25303(field_22793, field_22793.method_27523(error, panel), x, field_22790 - 40, 0xFFFF9999);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25410(int width, int height) {
        // Typed text is copied into name and number before the superclass handles the resize,
        // because widgets built afterwards read their text from those fields.
        stash();
        super.method_25410(width, height);
    }

    @Override
    public void method_25419() {
        // Goes back to the parent without touching the caller's lists, so unapplied edits are
        // dropped.
        field_22787.method_1507(parent);
    }
}
