/*
 * Builds the "whiteout" command tree, which edits the story state held by Store: checkpoints,
 * story variables, and objectives with their conditions and actions. Most commands that change
 * state go through mutate, or objectiveEvent for start/update/complete/fail. Each takes a
 * snapshot, applies the change, validates objectives against the active one, saves, and syncs
 * every client through WhiteoutNetwork. On any exception it puts the snapshot back and sends the
 * message to the source. Checkpoint commands call CheckpointService instead, and editor commands
 * ask WhiteoutNetwork to open a screen. Argument builders share one suggestion pattern that
 * filters stored keys by the typed prefix.
 */
package dev.whiteout;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.whiteout.net.WhiteoutNetwork;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class StoryCommands {
    private StoryCommands() {
    }

    /**
     * Adds a listener to CommandRegistrationCallback.EVENT, so the tree is built each time that
     * event fires, not when register is called. The checkpoint, var and objective branches require
     * method_9259(2) from the source. The plots and objectives editor branches have no such
     * requirement and rely on openEditor's own player checks.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(class_2170.method_9247("whiteout")
                .then(class_2170.method_9247("plots").executes(c -> openEditor(c, "plots")))
                .then(class_2170.method_9247("objectives").executes(c -> openEditor(c, "objectives")))
                .then(class_2170.method_9247("checkpoint").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("save").then(checkpointId("id").executes(StoryCommands::saveCheckpoint)))
                        .then(class_2170.method_9247("load").then(checkpointId("id").executes(StoryCommands::loadCheckpoint)))
                        .then(class_2170.method_9247("delete").then(checkpointId("id").executes(StoryCommands::deleteCheckpoint)))
                        .then(class_2170.method_9247("list").executes(c -> {
                            // Reads Store directly, without the error check or snapshot used by
                            // mutate. The checkpoint count becomes the command result.
                            var checkpoints = Store.get(c.getSource().method_9211()).data.checkpoints;
                            reply(c, "Checkpoints: " + checkpoints.size());
                            // Sorting by id keeps the output order stable whatever order the map
                            // holds. Locale.ROOT always prints a '.' decimal point, so x = 12.345
                            // shows as "12.3".
                            checkpoints.values().stream().sorted(Comparator.comparing(cp -> cp.id)).forEach(cp -> reply(c,
                                    cp.id + " @ " + String.format(Locale.ROOT, "%.1f %.1f %.1f", cp.x, cp.y, cp.z) + " [" + cp.dimension + "]"));
                            return checkpoints.size();
                        })))
                .then(class_2170.method_9247("var").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("set").then(variable()
                                .then(class_2170.method_9244("value", StringArgumentType.word()).suggests((c, b) -> {
                                    // These are hints only. The word argument accepts any token,
                                    // and StoryRules.parse decides the value's type.
                                    b.suggest("true");
                                    b.suggest("false");
                                    b.suggest("0");
                                    return b.buildFuture();
                                }).executes(c -> action(c, StoryRules.Operation.SET, StringArgumentType.getString(c, "value"))))))
                        .then(class_2170.method_9247("add").then(variable().then(class_2170.method_9244("amount", IntegerArgumentType.integer())
                                .executes(c -> action(c, StoryRules.Operation.ADD, Integer.toString(IntegerArgumentType.getInteger(c, "amount")))))))
                        .then(class_2170.method_9247("toggle").then(variable().executes(c -> action(c, StoryRules.Operation.TOGGLE, "true"))))
                        .then(class_2170.method_9247("get").then(variable().executes(c -> {
                            // key(c) reads the "name" argument created by variable(). An unknown
                            // name gives result 0 and an error message instead of a reply.
                            var value = Store.get(c.getSource().method_9211()).data.storyVariables.get(key(c));
                            if (value == null) {
                                c.getSource().method_9213(class_2561.method_43470("Undefined variable: " + key(c)));
                                return 0;
                            }
                            // Prints the stored type next to the value's string form, e.g. "door
                            // [type] = value".
                            reply(c, key(c) + " [" + value.type + "] = " + value);
                            return 1;
                        })))
                        .then(class_2170.method_9247("list").executes(c -> {
                            var vars = Store.get(c.getSource().method_9211()).data.storyVariables;
                            reply(c, "Story variables: " + vars.size());
                            // Sorted by variable name so the listing order does not depend on the
                            // map.
                            vars.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> reply(c,
                                    e.getKey() + " [" + e.getValue().type + "] = " + e.getValue()));
                            return vars.size();
                        }))
                        .then(class_2170.method_9247("remove").then(variable().executes(c -> mutate(c, data -> {
                            // Map.remove returns null when the name is absent. The throw then
                            // makes mutate restore the snapshot and report "Undefined variable".
                            if (data.storyVariables.remove(key(c)) == null) {
                                throw new IllegalArgumentException("Undefined variable: " + key(c));
                            }
                        }, "Removed: " + key(c)))))
                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9247("confirm").executes(c -> mutate(c,
                                        data -> {
                                            // Variables are cleared before the loop re-seeds them.
                                            // Calling initializeVars first would let this clear
                                            // wipe the per-objective variables again. Objectives
                                            // themselves are kept; only their status and update
                                            // text are reset, and their conditions and actions
                                            // stay.
                                            data.storyVariables.clear();
                                            data.completedEvents.clear();
                                            // Incremented rather than zeroed, so every reset
                                            // leaves a value different from any earlier one.
                                            data.storyResetEpoch++;
                                            for (var objective : data.objectives.values()) {
                                                objective.status = ObjectiveRules.Status.INACTIVE;
                                                objective.updateText = "";
                                                ObjectiveRules.initializeVars(data.storyVariables, objective);
                                            }
                                            // Cleared after the loop has marked every objective
                                            // INACTIVE, so the validation in mutate sees no active
                                            // objective.
                                            data.activeObjective = "";
                                        },
                                        "Story variables and Once flags reset")))))
                .then(class_2170.method_9247("objective").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("create").then(objectiveId("id")
                                .then(class_2170.method_9244("title", StringArgumentType.greedyString()).executes(c -> mutate(c, data -> {
                                    // This branch names its argument "id", not "name", so it reads
                                    // through arg instead of key. The variables are seeded from
                                    // the entry that define left in the map.
                                    var id = arg(c, "id");
                                    ObjectiveRules.define(data.objectives, id, StringArgumentType.getString(c, "title"));
                                    ObjectiveRules.initializeVars(data.storyVariables, data.objectives.get(id));
                                }, "Objective created/updated: " + arg(c, "id"))))))
                        .then(class_2170.method_9247("description").then(objective().then(class_2170.method_9244("text", StringArgumentType.greedyString()).executes(c -> mutate(c, data -> {
                            // Trimming happens before the length check, so the 1024 limit applies
                            // to the trimmed text. A 1030-character input with 10 surrounding
                            // spaces becomes 1020 and passes.
                            var objective = ObjectiveRules.require(data.objectives, key(c));
                            var text = StringArgumentType.getString(c, "text").trim();
                            if (text.length() > 1024) {
                                throw new IllegalArgumentException("Objective description: max 1024 characters");
                            }
                            objective.description = text;
                            // If validate throws, mutate restores the snapshot, so the description
                            // assigned above does not persist.
                            objective.validate();
                        }, "Objective description updated: " + key(c))))))
                        .then(class_2170.method_9247("start").then(objective().executes(c -> objectiveEvent(c, ObjectiveRules.Event.START, ""))))
                        .then(class_2170.method_9247("update").then(objective().then(class_2170.method_9244("text", StringArgumentType.greedyString())
                                .executes(c -> objectiveEvent(c, ObjectiveRules.Event.UPDATE, StringArgumentType.getString(c, "text"))))))
                        .then(class_2170.method_9247("complete").then(objective().executes(c -> objectiveEvent(c, ObjectiveRules.Event.COMPLETE, ""))))
                        .then(class_2170.method_9247("fail").then(objective().executes(c -> objectiveEvent(c, ObjectiveRules.Event.FAIL, ""))))
                        .then(class_2170.method_9247("hide").then(objective().executes(c -> visible(c, true))))
                        .then(class_2170.method_9247("show").then(objective().executes(c -> visible(c, false))))
                        .then(class_2170.method_9247("current").executes(c -> {
                            var data = Store.get(c.getSource().method_9211()).data;
                            // An empty activeObjective means none is active, giving result 0.
                            if (data.activeObjective.isEmpty()) {
                                reply(c, "No active objective");
                                return 0;
                            }
                            var objective = ObjectiveRules.require(data.objectives, data.activeObjective);
                            // Appends a HIDDEN tag and, when updateText is not blank, the update
                            // text after a middle dot.
                            reply(c, objective.id + " = " + objective.title + (objective.hidden ? " [HIDDEN]" : "")
                                    + (objective.updateText.isBlank() ? "" : " · " + objective.updateText));
                            return 1;
                        }))
                        .then(class_2170.method_9247("list").executes(c -> {
                            var data = Store.get(c.getSource().method_9211()).data;
                            reply(c, "Objectives: " + data.objectives.size());
                            // Sorted by id; each line shows the status and a HIDDEN marker when
                            // set.
                            data.objectives.values().stream().sorted(Comparator.comparing(o -> o.id)).forEach(objective -> reply(c,
                                    objective.id + " [" + objective.status + (objective.hidden ? ", HIDDEN" : "") + "] = " + objective.title));
                            return data.objectives.size();
                        }))
                        .then(class_2170.method_9247("remove").then(objective().executes(c -> mutate(c, data -> {
                            var id = key(c);
                            // An unknown id throws, and mutate rolls back and reports it.
                            if (data.objectives.remove(id) == null) {
                                throw new IllegalArgumentException("Unknown objective: " + id);
                            }
                            // Clears the active pointer only when the removed objective was the
                            // active one.
                            if (data.activeObjective.equals(id)) {
                                data.activeObjective = "";
                            }
                            // The prefix ends with a dot, so removing "a" drops "objective.a.x"
                            // but leaves "objective.ab.x".
                            data.storyVariables.keySet().removeIf(name -> name.startsWith("objective." + id + "."));
                            // The serial is bumped with every recorded event, so two REMOVE events
                            // for the same id still differ in objectiveEventSerial.
                            data.objectiveEventSerial++;
                            data.objectiveEventType = "REMOVE";
                            data.objectiveEventId = id;
                            data.objectiveEventText = "";
                        }, "Objective removed: " + key(c)))))
                        .then(class_2170.method_9247("condition")
                                .then(class_2170.method_9247("add").then(objective().then(class_2170.method_9244("variable", StringArgumentType.string()).then(
                                        class_2170.method_9244("operator", StringArgumentType.string()).suggests((c, b) -> {
                                            // escapeIfRequired quotes symbols such as ">=", since
                                            // brigadier's unquoted strings accept only letters,
                                            // digits and _-.+ characters.
                                            for (var value : StoryRules.Operator.values()) {
                                                // The suggestions offer only the quoted symbols, but
                                                // parseOperator also accepts the two-letter aliases.
                                                b.suggest(StringArgumentType.escapeIfRequired(StoryRules.symbol(value)));
                                            }
                                            return b.buildFuture();
                                        }).then(class_2170.method_9244("value", StringArgumentType.word()).executes(StoryCommands::addCondition))))))
                                .then(class_2170.method_9247("clear").then(objective().executes(c -> mutate(c,
                                        data -> ObjectiveRules.require(data.objectives, key(c)).conditions.clear(),
                                        "Objective conditions cleared: " + key(c))))))
                        .then(class_2170.method_9247("action")
                                .then(class_2170.method_9247("add").then(objective().then(class_2170.method_9244("event", StringArgumentType.word()).suggests((c, b) -> {
                                    // Names are suggested in lower case. parseEvent upper-cases
                                    // its input, so "Start" or "START" are accepted too.
                                    for (var value : ObjectiveRules.Event.values()) {
                                        b.suggest(value.name().toLowerCase(Locale.ROOT));
                                    }
                                    return b.buildFuture();
                                }).then(class_2170.method_9244("variable", StringArgumentType.string()).then(
                                        class_2170.method_9244("operation", StringArgumentType.word()).suggests((c, b) -> {
                                            // Lower-case suggestions are matched back by
                                            // parseOperation, which upper-cases before valueOf.
                                            for (var value : StoryRules.Operation.values()) {
                                                b.suggest(value.name().toLowerCase(Locale.ROOT));
                                            }
                                            return b.buildFuture();
                                        }).then(class_2170.method_9244("value", StringArgumentType.word()).executes(StoryCommands::addObjectiveAction)))))))
                                .then(class_2170.method_9247("clear").then(objective().then(class_2170.method_9244("event", StringArgumentType.word()).suggests((c, b) -> {
                                    for (var value : ObjectiveRules.Event.values()) {
                                        b.suggest(value.name().toLowerCase(Locale.ROOT));
                                    }
                                    return b.buildFuture();
                                }).executes(StoryCommands::clearObjectiveActions)))))
                        .then(class_2170.method_9247("reset").then(class_2170.method_9247("confirm").executes(c -> mutate(c, data -> {
                            // Clears every variable whose name starts with "objective.", including
                            // ones not seeded by initializeVars. It records a RESET event with
                            // empty id and text.
                            data.objectives.clear();
                            data.activeObjective = "";
                            data.storyVariables.keySet().removeIf(name -> name.startsWith("objective."));
                            data.objectiveEventSerial++;
                            data.objectiveEventType = "RESET";
                            data.objectiveEventId = "";
                            data.objectiveEventText = "";
                        }, "Objectives reset")))))));
    }

    /**
     * Returns 0 without a second message when checkpointPlayer has already reported the refusal.
     * Any exception from CheckpointService becomes an error message and result 0.
     */
    private static int saveCheckpoint(CommandContext<class_2168> c) {
        var player = checkpointPlayer(c);
        if (player == null) {
            return 0;
        }
        try {
            var checkpoint = CheckpointService.saveCurrent(c.getSource().method_9211(), player, arg(c, "id"));
            reply(c, "Checkpoint saved: " + checkpoint.id);
            return 1;
        } catch (Exception exception) {
            c.getSource().method_9213(class_2561.method_43470("Whiteout: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Same player gate and error handling as saveCheckpoint. The reply uses the id from the
     * checkpoint CheckpointService returns.
     */
    private static int loadCheckpoint(CommandContext<class_2168> c) {
        var player = checkpointPlayer(c);
        if (player == null) {
            return 0;
        }
        try {
            var checkpoint = CheckpointService.load(c.getSource().method_9211(), player, arg(c, "id"));
            reply(c, "Checkpoint loaded: " + checkpoint.id);
            return 1;
        } catch (Exception exception) {
            c.getSource().method_9213(class_2561.method_43470("Whiteout: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * The reply echoes the typed id, since delete returns nothing that is used here.
     */
    private static int deleteCheckpoint(CommandContext<class_2168> c) {
        var player = checkpointPlayer(c);
        if (player == null) {
            return 0;
        }
        try {
            var id = arg(c, "id");
            CheckpointService.delete(c.getSource().method_9211(), player, id);
            reply(c, "Checkpoint deleted: " + id);
            return 1;
        } catch (Exception exception) {
            c.getSource().method_9213(class_2561.method_43470("Whiteout: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Sends its own error before returning null, so callers only need to return 0. A non-player
     * source and a player for whom method_7337() is false are both refused.
     */
    private static class_3222 checkpointPlayer(CommandContext<class_2168> c) {
        if (c.getSource().method_9228() instanceof class_3222 player) {
            if (!player.method_7337()) {
                c.getSource().method_9213(class_2561.method_43470("Whiteout: checkpoints are available only in creative mode."));
                return null;
            }
            return player;
        }
        c.getSource().method_9213(class_2561.method_43470("Whiteout: checkpoint command can only be used by a player."));
        return null;
    }

    /**
     * The screen string is "plots" or "objectives", passed from register. The result is 1 only
     * when openUi returns true.
     */
    private static int openEditor(CommandContext<class_2168> c, String screen) {
        if (c.getSource().method_9228() instanceof class_3222 player) {
            if (!player.method_7337()) {
                c.getSource().method_9213(class_2561.method_43470("Whiteout: редакторы доступны только в креативе."));
                return 0;
            }
            return WhiteoutNetwork.openUi(player, screen) ? 1 : 0;
        }
        c.getSource().method_9213(class_2561.method_43470("Whiteout: редактор можно открыть только игроком."));
        return 0;
    }

    /**
     * Repeats mutate's snapshot, rollback and save steps inline, because the event it records
     * depends on the objective's state after the transition. The snapshot is taken before the
     * error check, so every failure path restores the same data.
     */
    private static int objectiveEvent(CommandContext<class_2168> c, ObjectiveRules.Event event, String text) {
        var store = Store.get(c.getSource().method_9211());
        var before = store.snapshot();
        try {
            if (store.error != null) {
                throw new IllegalStateException(store.error);
            }
            var id = key(c);
            // Looked up before the switch, so an unknown id fails before any transition runs.
            var objective = ObjectiveRules.require(store.data.objectives, id);
            switch (event) {
                // START, COMPLETE and FAIL return the new active objective id, which replaces the
                // stored one. UPDATE leaves activeObjective as it was.
                case START -> store.data.activeObjective = ObjectiveRules.start(store.data.objectives,
                        store.data.storyVariables, store.data.activeObjective, id);
                case UPDATE -> ObjectiveRules.update(store.data.objectives, store.data.storyVariables, id, text);
                case COMPLETE -> store.data.activeObjective = ObjectiveRules.complete(store.data.objectives,
                        store.data.storyVariables, store.data.activeObjective, id);
                case FAIL -> store.data.activeObjective = ObjectiveRules.fail(store.data.objectives,
                        store.data.storyVariables, store.data.activeObjective, id);
            }
            // Read again so the checks below use whatever the map holds after the transition.
            objective = ObjectiveRules.require(store.data.objectives, id);
            ObjectiveRules.validate(store.data.objectives, store.data.activeObjective);
            // A hidden objective still changes state but records no event, and the serial stays
            // unchanged.
            if (!objective.hidden) {
                store.data.objectiveEventSerial++;
                store.data.objectiveEventType = event.name();
                store.data.objectiveEventId = id;
                // An UPDATE whose stored updateText is not blank records that text. Every other
                // case, including an UPDATE with blank updateText, records the title.
                store.data.objectiveEventText = event == ObjectiveRules.Event.UPDATE && !objective.updateText.isBlank()
                        ? objective.updateText : objective.title;
            }
            // Saved before syncing, so clients receive the persisted state. A save failure falls
            // into the catch and restores the snapshot.
            store.save();
            WhiteoutNetwork.syncAll(c.getSource().method_9211());
            reply(c, event.name() + " objective: " + id);
            return 1;
        } catch (Exception exception) {
            store.data = before;
            c.getSource().method_9213(class_2561.method_43470("Whiteout: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * hidden is true for "hide" and false for "show".
     */
    private static int visible(CommandContext<class_2168> c, boolean hidden) {
        return mutate(c, data -> {
            var id = key(c);
            ObjectiveRules.hidden(data.objectives, data.storyVariables, id, hidden);
            var objective = ObjectiveRules.require(data.objectives, id);
            // Showing an objective that is already ACTIVE records a START event with its title.
            // Hiding records nothing here.
            if (!hidden && objective.status == ObjectiveRules.Status.ACTIVE) {
                data.objectiveEventSerial++;
                data.objectiveEventType = "START";
                data.objectiveEventId = id;
                data.objectiveEventText = objective.title;
            }
        }, (hidden ? "Objective hidden: " : "Objective shown: ") + key(c));
    }

    private static int addCondition(CommandContext<class_2168> c) {
        return mutate(c, data -> {
            var objective = ObjectiveRules.require(data.objectives, key(c));
            // The count is checked before adding, so an objective holds at most MAX_RULES
            // conditions.
            if (objective.conditions.size() >= StoryRules.MAX_RULES) {
                throw new IllegalArgumentException("Maximum 64 conditions");
            }
            var rule = new StoryRules.Condition();
            rule.variable = StringArgumentType.getString(c, "variable");
            rule.operator = parseOperator(StringArgumentType.getString(c, "operator"));
            rule.value = StoryRules.parse(StringArgumentType.getString(c, "value"));
            rule.validate();
            // Added before objective.validate. If that validation throws, mutate's snapshot
            // restore removes the rule again.
            objective.conditions.add(rule);
            objective.validate();
        }, "Objective condition added: " + key(c));
    }

    private static int addObjectiveAction(CommandContext<class_2168> c) {
        return mutate(c, data -> {
            var objective = ObjectiveRules.require(data.objectives, key(c));
            var event = parseEvent(StringArgumentType.getString(c, "event"));
            // Actions are kept per event, so the MAX_RULES limit applies to each event's list
            // separately.
            var list = objective.actions(event);
            if (list.size() >= StoryRules.MAX_RULES) {
                throw new IllegalArgumentException("Maximum 64 actions");
            }
            var action = new StoryRules.Action();
            action.variable = StringArgumentType.getString(c, "variable");
            action.operation = parseOperation(StringArgumentType.getString(c, "operation"));
            // TOGGLE ignores the typed value and stores true. For "toggle x foo", "foo" is never
            // parsed.
            action.value = action.operation == StoryRules.Operation.TOGGLE ? StoryRules.Value.of(true) : StoryRules.parse(StringArgumentType.getString(c, "value"));
            action.validate();
            list.add(action);
            objective.validate();
        }, "Objective action added: " + key(c));
    }

    private static int clearObjectiveActions(CommandContext<class_2168> c) {
        return mutate(c, data -> {
            var objective = ObjectiveRules.require(data.objectives, key(c));
            // Clears only the actions for the given event; other events' lists stay.
            objective.actions(parseEvent(StringArgumentType.getString(c, "event"))).clear();
        }, "Objective actions cleared: " + key(c));
    }

    private static StoryRules.Operator parseOperator(String s) {
        // Accepts each symbol and its two-letter alias, so ">=" and "ge" both give GE. Anything
        // else throws, and mutate reports it.
        return switch (s) {
            case "==", "eq" -> StoryRules.Operator.EQ;
            case "!=", "ne" -> StoryRules.Operator.NE;
            case ">", "gt" -> StoryRules.Operator.GT;
            case ">=", "ge" -> StoryRules.Operator.GE;
            case "<", "lt" -> StoryRules.Operator.LT;
            case "<=", "le" -> StoryRules.Operator.LE;
            default -> throw new IllegalArgumentException("Unknown operator: " + s);
        };
    }

    private static ObjectiveRules.Event parseEvent(String s) {
        try {
            // Case-insensitive through Locale.ROOT upper-casing. Any valueOf failure is replaced
            // by a message listing the accepted words.
            return ObjectiveRules.Event.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (Exception exception) {
            throw new IllegalArgumentException("Event: start/update/complete/fail");
        }
    }

    private static StoryRules.Operation parseOperation(String s) {
        try {
            return StoryRules.Operation.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (Exception exception) {
            throw new IllegalArgumentException("Operation: set/add/toggle");
        }
    }

    private static RequiredArgumentBuilder<class_2168, String> variable() {
        // The argument is named "name", which key reads. Suggestions list only existing variables
        // whose names start with the typed text, but "var set" still accepts new names.
        return class_2170.method_9244("name", StringArgumentType.string()).suggests((c, b) -> {
            Store.get(c.getSource().method_9211()).data.storyVariables.keySet().stream()
                    .filter(name -> name.startsWith(b.getRemaining())).sorted()
                    .map(StringArgumentType::escapeIfRequired)
                    .forEach(b::suggest);
            return b.buildFuture();
        });
    }

    private static RequiredArgumentBuilder<class_2168, String> checkpointId(String argName) {
        // Suggests stored checkpoint ids matching the typed prefix, sorted and quoted where
        // needed.
        return class_2170.method_9244(argName, StringArgumentType.string()).suggests((c, b) -> {
            Store.get(c.getSource().method_9211()).data.checkpoints.keySet().stream()
                    .filter(name -> name.startsWith(b.getRemaining())).sorted()
                    .map(StringArgumentType::escapeIfRequired)
                    .forEach(b::suggest);
            return b.buildFuture();
        });
    }

    private static RequiredArgumentBuilder<class_2168, String> objective() {
        // Uses "name" so key(c) works under it. "objective create" uses objectiveId("id") instead.
        return objectiveId("name");
    }

    private static RequiredArgumentBuilder<class_2168, String> objectiveId(String argName) {
        return class_2170.method_9244(argName, StringArgumentType.string()).suggests((c, b) -> {
            Store.get(c.getSource().method_9211()).data.objectives.keySet().stream()
                    .filter(name -> name.startsWith(b.getRemaining())).sorted()
                    .map(StringArgumentType::escapeIfRequired)
                    .forEach(b::suggest);
            return b.buildFuture();
        });
    }

    /**
     * Valid only under nodes built by variable() or objective(). Elsewhere brigadier throws
     * IllegalArgumentException for the missing argument.
     */
    private static String key(CommandContext<class_2168> c) {
        return StringArgumentType.getString(c, "name");
    }

    private static String arg(CommandContext<class_2168> c, String name) {
        return StringArgumentType.getString(c, name);
    }

    private static void reply(CommandContext<class_2168> c, String text) {
        // Every reply gets the same "Whiteout: " prefix as the error messages.
        c.getSource().method_9226(() -> class_2561.method_43470("Whiteout: " + text), false);
    }

    /**
     * ADD arrives as an integer string (amount -3 becomes "-3") and TOGGLE as "true", so
     * StoryRules.parse handles every operation the same way.
     */
    private static int action(CommandContext<class_2168> c, StoryRules.Operation operation, String value) {
        return mutate(c, data -> {
            var action = new StoryRules.Action();
            action.variable = key(c);
            action.operation = operation;
            action.value = StoryRules.parse(value);
            // StoryRules.apply returns a map, which is assigned back over storyVariables rather
            // than changed in place.
            data.storyVariables = StoryRules.apply(data.storyVariables, List.of(action));
        }, operation + " " + key(c));
    }

    /**
     * Callers build message before mutate runs, so it can only use argument values, not results of
     * the change. A non-null store.error blocks every change. Validation runs after the change and
     * before save, and any exception puts the snapshot back into store.data.
     */
    private static int mutate(CommandContext<class_2168> c, Consumer<Store.Data> change, String message) {
        var store = Store.get(c.getSource().method_9211());
        var before = store.snapshot();
        try {
            if (store.error != null) {
                throw new IllegalStateException(store.error);
            }
            change.accept(store.data);
            ObjectiveRules.validate(store.data.objectives, store.data.activeObjective);
            store.save();
            WhiteoutNetwork.syncAll(c.getSource().method_9211());
            reply(c, message);
            return 1;
        } catch (Exception exception) {
            store.data = before;
            c.getSource().method_9213(class_2561.method_43470("Whiteout: " + exception.getMessage()));
            return 0;
        }
    }
}
