/*
 * Edits story conditions and actions on working copies, so the caller's lists change only when
 * Apply validates the copies and replaces their contents; Cancel just returns to the parent.
 * method_25426 rebuilds every widget from the screen's fields, so each handler changes state and
 * then calls it again. Before such a rebuild, stash must save the text typed into the old fields.
 * select loads an entry into the form, saveEntry builds and validates an entry from the form, and
 * switchMode saves any pending form before changing lists.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/** Editor for story variable conditions and actions. */
public final class StoryRulesScreen extends class_437 {
	private final class_437 parent;
	/**
	 * The first list is the caller's; the second is the working copy that all edits go to until
	 * Apply.
	 */
	private final List<StoryRules.Condition> targetConditions, conditions = new ArrayList<>();
	private final List<StoryRules.Action> targetActions, actions = new ArrayList<>();
	private final boolean allowConditions;
	private boolean actionMode, boolValue = true;
	/**
	 * selected is -1 while the form describes a new entry; page counts pages of rows entries each.
	 */
	private int page, selected = -1, x, panel, formY, rows;
	private StoryRules.Type type = StoryRules.Type.BOOL;
	private StoryRules.Operator operator = StoryRules.Operator.EQ;
	private StoryRules.Operation operation = StoryRules.Operation.SET;
	private String name = "", number = "0", error = "";
	private class_342 nameField, numberField;

	public StoryRulesScreen(class_437 parent, List<StoryRules.Condition> targetConditions,
			List<StoryRules.Action> targetActions) {
		this(parent, targetConditions, targetActions, true, "Story Variables");
	}

	public StoryRulesScreen(class_437 parent, List<StoryRules.Condition> targetConditions,
			List<StoryRules.Action> targetActions, boolean allowConditions, String title) {
		super(UiLanguage.text(title));
		this.parent = parent;
		this.targetConditions = targetConditions;
		this.targetActions = targetActions;
		this.allowConditions = allowConditions;
		this.actionMode = allowConditions == false;
		for (StoryRules.Condition c : targetConditions)
			conditions.add(Store.GSON.fromJson(Store.GSON.toJson(c), StoryRules.Condition.class));
		for (StoryRules.Action a : targetActions)
			actions.add(Store.GSON.fromJson(Store.GSON.toJson(a), StoryRules.Action.class));
	}

	protected void method_25426() {
		method_37067();
		panel = Math.min(560, field_22789 - 24);
		x = (field_22789 - panel) / 2;
		// Fits 1 to 5 list rows of 22 pixels into the space left after 220 pixels: a height of 330
		// gives (330-220)/22 = 5, and a height of 250 gives 1.
		rows = Math.max(1, Math.min(5, (field_22790 - 220) / 22));
		int half = (panel - 6) / 2;
		if (allowConditions) {
			button(x, 26, half, "Conditions (AND): " + conditions.size(), () -> switchMode(false));
			button(x + half + 6, 26, half, "Actions: " + actions.size(), () -> switchMode(true));
		} else {
			actionMode = true;
			// With only actions allowed there is no other list to switch to, so this header button
			// does nothing.
			button(x, 26, panel, "Actions: " + actions.size(), () -> {
			});
		}
		int size = actionMode ? actions.size() : conditions.size();
		// Clamps the page to the last non-empty one: 7 entries with 5 rows give a last page of
		// (7-1)/5 = 1, so a stale page 3 becomes 1, and an empty list gives 0.
		page = Math.max(0, Math.min(page, Math.max(0, (size - 1) / rows)));
		for (int row = 0; row < rows && page * rows + row < size; row++) {
			int index = page * rows + row;
			String label = actionMode ? actions.get(index).label() : conditions.get(index).label();
			if (!actionMode)
				label = (conditions.get(index).test(Bridge.snapshot.storyVariables) ? "[OK] " : "[--] ") + label;
			String text = field_22793.method_27523((selected == index ? "> " : "") + label, panel - 42);
			button(x, 52 + row * 22, panel - 28, text, () -> select(index));
			button(x + panel - 24, 52 + row * 22, 24, "X", () -> {
				if (actionMode)
					actions.remove(index);
				else
					conditions.remove(index);
				// Removal shifts later entries down, so the selection is cleared rather than left
				// pointing at a different rule.
				selected = -1;
				name = "";
				method_25426();
			}).method_47400(class_7919.method_47407(UiLanguage.text("Remove rule")));
		}
		int nav = 54 + rows * 22;
		// The page is not bounds-checked here; the clamp during the rebuild undoes a step below 0
		// or past the last page.
		button(x, nav, 28, "<", () -> {
			stash();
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
		if (actionMode)
			button(x + half + 6, formY, half, operation.name(), () -> {
				stash();
				var all = StoryRules.Operation.values();
				// Cycles the operation and wraps with modulo; ADD forces INT and TOGGLE forces
				// BOOL, keeping the form's type in line with the operation.
				operation = all[(operation.ordinal() + 1) % all.length];
				if (operation == StoryRules.Operation.ADD)
					type = StoryRules.Type.INT;
				if (operation == StoryRules.Operation.TOGGLE)
					type = StoryRules.Type.BOOL;
				method_25426();
			});
		else
			button(x + half + 6, formY, half, StoryRules.symbol(operator), () -> {
				stash();
				var all = StoryRules.Operator.values();
				// For BOOL the cycle wraps after the first two operators in declaration order; INT
				// cycles through all of them.
				operator = all[(operator.ordinal() + 1) % (type == StoryRules.Type.BOOL ? 2 : all.length)];
				method_25426();
			});
		class_4185 typeButton = button(x, formY + 24, half, type.name(), () -> {
			stash();
			type = type == StoryRules.Type.BOOL ? StoryRules.Type.INT : StoryRules.Type.BOOL;
			// Switching to BOOL resets any operator other than EQ or NE to EQ.
			if (type == StoryRules.Type.BOOL && operator != StoryRules.Operator.EQ
					&& operator != StoryRules.Operator.NE)
				operator = StoryRules.Operator.EQ;
			method_25426();
		});
		// The type is only editable for conditions and SET actions, because ADD and TOGGLE fix it
		// when chosen.
		typeButton.field_22763 = !actionMode || operation == StoryRules.Operation.SET;
		// Cleared so that stash does not read a number field from an earlier layout while the type
		// is BOOL.
		numberField = null;
		if (type == StoryRules.Type.BOOL) {
			class_4185 valueButton = button(x + half + 6, formY + 24, half, Boolean.toString(boolValue), () -> { stash(); boolValue = !boolValue; method_25426(); });
			valueButton.field_22763 = !actionMode || operation != StoryRules.Operation.TOGGLE;
		}
		else
			numberField = field(x + half + 6, formY + 24, half, "Integer", number, 11);
		button(x, formY + 48, panel, selected < 0 ? "Add rule" : "Update rule", this::saveEntry);
		button(x, field_22790 - 26, half, "Apply", () -> {
			// A blank name skips the form; otherwise the pending entry must save first, so an
			// invalid entry keeps the screen open with its error. The caller's lists are then
			// refilled in place rather than replaced.
			if (nameField.method_1882().isBlank() || saveEntry()) {
				StoryRules.validate(conditions, actions);
				targetConditions.clear();
				targetConditions.addAll(conditions);
				targetActions.clear();
				targetActions.addAll(actions);
				method_25419();
			}
		});
		button(x + half + 6, field_22790 - 26, half, "Cancel", this::method_25419);
	}

	/**
	 * Copies typed text into name and number so the next rebuild refills the new fields; nameField
	 * is null until the first layout.
	 */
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
		// A non-blank form must save successfully before the list changes; if it fails, the mode
		// stays and the error is shown.
		if (this.nameField.method_1882().isBlank() || saveEntry()) {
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
	}

	private void select(int index) {
		selected = index;
		StoryRules.Value value;
		if (actionMode) {
			StoryRules.Action a = actions.get(index);
			name = a.variable;
			operation = a.operation;
			value = a.value;
		}
		else {
			StoryRules.Condition c = conditions.get(index);
			name = c.variable;
			operator = c.operator;
			value = c.value;
		}
		// TOGGLE actions are shown as BOOL whatever type their stored value has.
		type = actionMode && operation == StoryRules.Operation.TOGGLE ? StoryRules.Type.BOOL : value.type;
		boolValue = value.bool;
		number = Integer.toString(value.integer);
		error = "";
		method_25426();
	}

	/**
	 * A parse failure such as "12a" throws NumberFormatException, which is an
	 * IllegalArgumentException, so it lands in error like any validation message. The limit of 64
	 * blocks only new entries, so an update is still allowed at 64. A new entry's index equals the
	 * old size, so adding to 3 entries selects index 3 and, with 5 rows, moves to page 3/5 = 0.
	 */
	private boolean saveEntry() {
		stash();
		try {
			StoryRules.Value value = type == StoryRules.Type.BOOL
					? StoryRules.Value.of(boolValue)
					: StoryRules.Value.of(Integer.parseInt(number.trim()));
			int size = actionMode ? actions.size() : conditions.size();
			if (selected < 0 && size >= 64)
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
			}
			else {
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
			if (selected < 0)
				selected = size;
			page = selected / rows;
			error = "";
			method_25426();
			return true;
		} catch (IllegalArgumentException e) {
			error = e.getMessage();
			return false;
		}
	}

	private class_342 field(int x, int y, int width, String label, String value, int maxLength) {
		class_342 f = new class_342(field_22793, x, y, width, 20, UiLanguage.text(label));
		f.method_1880(maxLength);
		f.method_1852(value);
		return method_37063(f);
	}

	private class_4185 button(int x, int y, int width, String text, Runnable action) {
		return method_37063(
				class_4185.method_46430(UiLanguage.text(text), button -> action.run())
						.method_46434(x, y, width, 20)
						.method_46431());
	}

	/**
	 * Empty so the default background is not drawn under the fill in method_25394.
	 */
	@Override
	public void method_25420(class_332 g, int x, int y, float delta) {
		// the backdrop is filled in method_25394
	}

	@Override
	public void method_25394(class_332 g, int mx, int my, float delta) {
		// Draws the fill and title first, then the widgets through super, then the field label and
		// the error text on top.
		g.method_25294(0, 0, field_22789, field_22790, 0xEE151A1C);
		g.method_27534(field_22793, field_22785, field_22789 / 2, 9, 0xFFE7F1EC);
		super.method_25394(g, mx, my, delta);
		g.method_25303(field_22793, "Variable", x, formY - 11, 0xFFBDCEC5);
		if (!error.isEmpty())
			g.method_25303(field_22793, field_22793.method_27523(error, panel), x, field_22790 - 40, 0xFFFF9999);
	}

	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25410(class_310 client, int w, int h) {
		// Saves the field text first because the widgets are rebuilt during the resize.
		stash();
		super.method_25410(client, w, h);
	}

	@Override
	public void method_25419() {
		// Returns to the parent without touching the caller's lists; only Apply writes to them.
		field_22787.method_1507(parent);
	}
}
