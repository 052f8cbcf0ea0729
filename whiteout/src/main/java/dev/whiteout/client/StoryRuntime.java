/*
 * Runs story events on the client: it checks conditions against the story variables in
 * Bridge.snapshot, applies actions locally, marks once-only keys completed, and sends the commit
 * through Bridge.storyCommit. commit does this at once, while fire first runs an effect and
 * reports the outcome to a callback, holding busy so a second fire is refused meanwhile. reset()
 * bumps generation so callbacks from before it are ignored, and clears the per-key error memory.
 * Errors are reported through Bridge.message only when a key's message differs from the last one
 * recorded for it.
 */
package dev.whiteout.client;

import dev.whiteout.StoryRules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_310;

public final class StoryRuntime {
    private static boolean busy;
    private static volatile long generation;
    /**
     * Last error message per event key, used to avoid repeating the same report.
     */
    private static final Map<String, String> errors = new HashMap<>();

    private StoryRuntime() {
    }

    public static boolean busy() {
        return busy;
    }

    public static void reset() {
        generation++;
        busy = false;
        errors.clear();
    }

    public static boolean commit(String key, boolean once,
            List<StoryRules.Condition> conditions, List<StoryRules.Action> actions) {
        class_310 c = class_310.method_1551();
        // Nothing runs unless field_1724, field_1687 and method_1562() all return non-null.
        if (c.field_1724 == null || c.field_1687 == null || c.method_1562() == null)
            return false;
        try {
            StoryRules.validate(conditions, actions);
            // && binds tighter than ||, so the event is skipped when it is once-only and already
            // completed, or when its conditions do not match.
            if (once && Bridge.snapshot.completedEvents.contains(key)
                    || !StoryRules.matches(Bridge.snapshot.storyVariables, conditions))
                return false;
            Bridge.snapshot.storyVariables = StoryRules.apply(
                    Bridge.snapshot.storyVariables, actions);
            if (once)
                Bridge.snapshot.completedEvents.add(key);
            Bridge.storyCommit(key, once, conditions, actions);
            errors.remove(key);
            return true;
        } catch (Exception e) {
            String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            // put returns the previous message, so a repeat of the same text for a key is not
            // reported again.
            if (!Objects.equals(errors.put(key, msg), msg))
                Bridge.message("Story " + key + ": " + msg);
            return false;
        }
    }

    public static boolean fire(String key, boolean once,
            List<StoryRules.Condition> conditions, List<StoryRules.Action> actions,
            BooleanSupplier effect, Consumer<Boolean> finished) {
        class_310 c = class_310.method_1551();
        // A false return means finished was not called; past this check every path calls complete.
        if (busy || c.field_1724 == null || c.field_1687 == null
                || c.method_1562() == null)
            return false;
        long ticket = generation;
        busy = true;
        // Completions from before the last reset() are ignored.
        Consumer<Boolean> complete = success -> {
            if (ticket != generation)
                return;
            busy = false;
            finished.accept(success);
        };
        try {
            StoryRules.validate(conditions, actions);
            if (once && Bridge.snapshot.completedEvents.contains(key)
                    || !StoryRules.matches(Bridge.snapshot.storyVariables, conditions)) {
                complete.accept(false);
                return true;
            }
            // When field_1755 is set the event is declined without running the effect.
            if (c.field_1755 != null) {
                complete.accept(false);
                return true;
            }
            // An effect returning false ends the event with no variable change, completion mark or
            // commit.
            if (!effect.getAsBoolean()) {
                complete.accept(false);
                return true;
            }
            Bridge.snapshot.storyVariables = StoryRules.apply(
                    Bridge.snapshot.storyVariables, actions);
            if (once)
                Bridge.snapshot.completedEvents.add(key);
            Bridge.storyCommit(key, once, conditions, actions);
            errors.remove(key);
            complete.accept(true);
        } catch (Exception e) {
            String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            if (!Objects.equals(errors.put(key, msg), msg))
                Bridge.message("Story " + key + ": " + msg);
            complete.accept(false);
        }
        return true;
    }
}
