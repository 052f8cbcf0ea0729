/*
 * Decides whether a player with a given position, tick, inventory and story variables can use an
 * object described by an InteractionDefinition, and plans the result without changing anything.
 * check runs the gates in a fixed order and returns a Check. prepare calls check, and on READY
 * applies the definition's story actions to the context variables and advances the
 * InteractionState with afterUse; it packages the result in an Outcome that the caller must apply.
 * inRange lists nearby valid objects sorted by distance, then by id. validateAll, indexById,
 * validateStates and orphanStates check or index whole maps, and unlike check they throw
 * IllegalArgumentException.
 */
package dev.whiteout.interaction;

import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Pure world-object-interaction logic; dependency-free and deterministic. Never imports
 * {@code net.minecraft}.
 *
 * <p>{@link #check} runs ordered gates with a specific {@link InteractionRules.Status} at each: input
 * mistakes are structural returns, never exceptions. Order is by relevance, not easiest-first — an
 * already-used place reports {@link InteractionRules.Status#ALREADY_USED} even when a condition also
 * no longer matches.
 */
public final class InteractionRules {
    /** Upper bound for validating a map of object definitions. */
    public static final int MAX_INTERACTIONS = 512;

    /**
     * Private constructor: the class only offers static members.
     */
    private InteractionRules() {
    }

    /**
     * READY is the only success value; check returns one of the next ten, naming the first gate
     * that failed, and only prepare produces ACTION_FAILED.
     */
    public enum Status {
        READY,
        INVALID_DEFINITION,
        INVALID_INPUT,
        INVALID_STATE,
        WRONG_DIMENSION,
        OUT_OF_RANGE,
        ALREADY_USED,
        ON_COOLDOWN,
        CONDITIONS_NOT_MET,
        MISSING_ITEM,
        ACTION_FAILED
    }

    /**
     * Runtime character context. Coordinates are doubles; the dimension is a Minecraft identifier
     * ({@code namespace:path}); a tick is an absolute world tick (non-negative); item counts are
     * non-negative per present id; variables are copied-in story state.
     */
    public record Context(String dimension, double x, double y, double z, long gameTick,
                          Map<String, Integer> itemCounts, Map<String, StoryRules.Value> variables) {
    }

    /** Readiness result. {@code distance} (blocks, Euclidean, all components) is NaN when unknown. */
    public record Check(Status status, String reason, double distance, long cooldownRemainingTicks) {
        /**
         * The single success test; prepare and Outcome.success both rely on it.
         */
        public boolean allowed() {
            return status == Status.READY;
        }
    }

    /**
     * Does the object react? Ordered gates; the first failure names the reason. Pure: never changes the
     * state, the inventory or anything about the world.
     */
    public static Check check(InteractionDefinition definition, InteractionState state, Context context) {
        // Definition problems are reported before context or state problems, with a NaN distance
        // because none has been computed yet.
        if (definition == null) {
            return fail(Status.INVALID_DEFINITION, "Definition is null");
        }
        try {
            definition.validate();
        } catch (IllegalArgumentException exception) {
            return fail(Status.INVALID_DEFINITION, exception.getMessage());
        }
        // Context is checked before state, so a call with both wrong reports INVALID_INPUT.
        String invalidContext = invalidContext(context);
        if (invalidContext != null) {
            return fail(Status.INVALID_INPUT, invalidContext);
        }
        // A null state is replaced by a newly constructed InteractionState and then validated like
        // a supplied one.
        InteractionState effectiveState = state == null ? new InteractionState() : state;
        try {
            effectiveState.validate();
        } catch (IllegalArgumentException exception) {
            return fail(Status.INVALID_STATE, exception.getMessage());
        }

        // Both strings have already matched the identifier pattern, so exact equality is the whole
        // comparison.
        if (!definition.dimension.equals(context.dimension())) {
            return fail(Status.WRONG_DIMENSION,
                    "Object is in " + definition.dimension + ", player in " + context.dimension());
        }
        double dx = context.x() - definition.x;
        double dy = context.y() - definition.y;
        double dz = context.z() - definition.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance > definition.effectiveRadius()) {
            return new Check(Status.OUT_OF_RANGE,
                    "Too far: " + distance + " > " + definition.effectiveRadius(), distance, 0L);
        }
        // One-shot is tested before cooldown, so a used one-shot object reports ALREADY_USED
        // whatever its cooldown.
        if (definition.oneShot && effectiveState.everUsed()) {
            return new Check(Status.ALREADY_USED, "One-shot interaction already used", distance, 0L);
        }
        if (definition.cooldownTicks > 0 && effectiveState.everUsed()) {
            // A trigger tick later than the supplied clock would make the elapsed time negative
            // and the remainder exceed cooldownTicks, so it is reported as INVALID_STATE instead.
            if (context.gameTick() < effectiveState.lastTriggerTick) {
                return new Check(Status.INVALID_STATE,
                        "lastTriggerTick is in the future of the supplied clock", distance, 0L);
            }
            // Example: cooldownTicks 100, lastTriggerTick 1000, gameTick 1040 gives remaining 60
            // and ON_COOLDOWN carrying 60; at tick 1100 remaining is 0 and the gate passes.
            long remaining = definition.cooldownTicks
                    - (context.gameTick() - effectiveState.lastTriggerTick);
            if (remaining > 0L) {
                return new Check(Status.ON_COOLDOWN,
                        "Cooldown: " + remaining + " ticks left", distance, remaining);
            }
        }
        // Conditions are matched against variables that invalidContext has already validated.
        if (!StoryRules.matches(context.variables(), definition.conditions)) {
            return new Check(Status.CONDITIONS_NOT_MET, "Story conditions not met", distance, 0L);
        }
        if (definition.requiredItem != null) {
            // An absent item id counts as 0: requiredCount 3 with 2 held returns MISSING_ITEM with
            // "Need 3 x id, have 2".
            int have = context.itemCounts().getOrDefault(definition.requiredItem, 0);
            if (have < definition.requiredCount) {
                return new Check(Status.MISSING_ITEM,
                        "Need " + definition.requiredCount + " x " + definition.requiredItem
                                + ", have " + have, distance, 0L);
            }
        }
        // READY keeps the measured distance and a zero cooldown remainder.
        return new Check(Status.READY, "OK", distance, 0L);
    }

    /**
     * Immutable result containing only planned data. {@link #consumeItem()} and
     * {@link #rewardItem()} are strings; actual inventory operations belong to the caller.
     */
    public static final class Outcome {
        private final Check check;
        private final Map<String, StoryRules.Value> variables;
        private final InteractionState newState;
        private final String consumeItem;
        private final String rewardItem;
        private final String objectiveHook;
        private final String radioHook;
        private final String dialogueHook;
        private final String sceneHook;
        private final int consumeCount;
        private final int rewardCount;

        /**
         * Failure form: every planned field stays null or 0, so consumeItem() and rewardItem()
         * return null and both counts 0.
         */
        private Outcome(Check check) {
            this.check = check;
            this.variables = null;
            this.newState = null;
            this.consumeItem = null;
            this.rewardItem = null;
            this.objectiveHook = null;
            this.radioHook = null;
            this.dialogueHook = null;
            this.sceneHook = null;
            this.consumeCount = 0;
            this.rewardCount = 0;
        }

        /**
         * Success form: consumption is planned only when consumeItem is set, e.g. requiredCount 2
         * with consumeItem false gives null and 0; rewardCount is 0 when there is no reward item.
         */
        private Outcome(Check check, Map<String, StoryRules.Value> variables,
                        InteractionState newState, InteractionDefinition definition) {
            this.check = check;
            this.variables = variables;
            this.newState = newState;
            this.consumeItem = definition.consumeItem ? definition.requiredItem : null;
            this.consumeCount = definition.consumeItem ? definition.requiredCount : 0;
            this.rewardItem = definition.rewardItem;
            this.rewardCount = definition.rewardItem == null ? 0 : definition.rewardCount;
            this.objectiveHook = definition.objectiveHook;
            this.radioHook = definition.radioHook;
            this.dialogueHook = definition.dialogueHook;
            this.sceneHook = definition.sceneHook;
        }

        public boolean success() {
            return check.allowed();
        }

        public Check check() {
            return check;
        }

        public Status status() {
            return check.status();
        }

        public Map<String, StoryRules.Value> variables() {
            // Each call returns a fresh copy built by copyOf, or null when the outcome failed.
            return success() ? copyOf(variables) : null;
        }

        public InteractionState newState() {
            // Null on failure; on success, a copy made with InteractionState.copy on every call.
            return success() ? newState.copy() : null;
        }

        public String consumeItem() {
            return consumeItem;
        }

        public int consumeCount() {
            return consumeCount;
        }

        public String rewardItem() {
            return rewardItem;
        }

        public int rewardCount() {
            return rewardCount;
        }

        public String objectiveHook() {
            return objectiveHook;
        }

        public String radioHook() {
            return radioHook;
        }

        public String dialogueHook() {
            return dialogueHook;
        }

        public String sceneHook() {
            return sceneHook;
        }
    }

    /**
     * Pure plan for a successful interaction: the same checks as {@link #check}, then the story
     * actions are applied to the variables and the state moves forward. On failure the result only
     * carries the status; the caller keeps everything unchanged.
     */
    public static Outcome prepare(
            InteractionDefinition definition,
            InteractionState state,
            Context context) {
        // Reusing check keeps every gate, status and reason identical to a plain readiness query.
        Check check = check(definition, state, context);
        if (!check.allowed()) {
            return new Outcome(check);
        }
        try {
            // Actions run only after every gate passed; an IllegalArgumentException from
            // StoryRules.apply becomes ACTION_FAILED, keeping the measured distance.
            Map<String, StoryRules.Value> variables =
                    StoryRules.apply(context.variables(), definition.actions);
            // Same null-state substitution as check; afterUse receives the context tick, so a
            // later cooldown gate measures from this use.
            InteractionState effectiveState = state == null ? new InteractionState() : state;
            return new Outcome(
                    check,
                    variables,
                    effectiveState.afterUse(context.gameTick()),
                    definition);
        } catch (IllegalArgumentException exception) {
            // A story action that cannot be applied is reported as a failed result, not as an exception.
            return new Outcome(new Check(Status.ACTION_FAILED, exception.getMessage(), check.distance(), 0L));
        }
    }

    /**
     * Objects reachable from the position, nearest first (id as the tie-breaker, so the order is
     * independent of collection iteration order). This only computes what is there; {@link #check}
     * decides whether it reacts.
     */
    public static List<InteractionDefinition> inRange(
            Collection<InteractionDefinition> definitions,
            Context context) {
        List<InteractionDefinition> matches = new ArrayList<>();
        // A null collection or a bad context yields an empty list, not an exception.
        if (definitions == null || invalidContext(context) != null) {
            return matches;
        }
        // Distances are stored per id, so the comparator reads the value computed in the loop
        // instead of measuring again.
        Map<String, Double> distances = new HashMap<>();
        for (InteractionDefinition definition : definitions) {
            if (definition == null) {
                continue;
            }
            try {
                // Invalid definitions are skipped silently, just like null entries.
                definition.validate();
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            if (!definition.dimension.equals(context.dimension())) {
                continue;
            }
            double dx = context.x() - definition.x;
            double dy = context.y() - definition.y;
            double dz = context.z() - definition.z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Same inclusive radius test as check, but no state, cooldown, condition or item gate
            // is applied here.
            if (distance <= definition.effectiveRadius()) {
                matches.add(definition);
                distances.put(definition.id, distance);
            }
        }
        // Example: A at 1.5, B at 1.5 and C at 0.8 sort as C, A, B.
        matches.sort(Comparator.comparingDouble(
                        (InteractionDefinition definition) -> distances.get(definition.id))
                .thenComparing(definition -> definition.id));
        return matches;
    }

    /**
     * Validates a map keyed by stable id: non-null map, maximum size, valid definitions and
     * key/id identity.
     */
    public static void validateAll(Map<String, InteractionDefinition> interactions) {
        // The message text hardcodes 512, which matches MAX_INTERACTIONS.
        if (interactions == null || interactions.size() > MAX_INTERACTIONS) {
            throw new IllegalArgumentException("Invalid interactions (max 512)");
        }
        for (var entry : interactions.entrySet()) {
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("Null interaction: " + entry.getKey());
            }
            // The definition is validated before the key comparison, so an invalid entry throws
            // its own message first.
            entry.getValue().validate();
            if (!Objects.equals(entry.getKey(), entry.getValue().id)) {
                throw new IllegalArgumentException(
                        "Interaction map key/id mismatch: " + entry.getKey());
            }
        }
    }

    public static Map<String, InteractionDefinition> indexById(
            List<InteractionDefinition> definitions) {
        if (definitions == null || definitions.size() > MAX_INTERACTIONS) {
            throw new IllegalArgumentException("Invalid interactions (max 512)");
        }
        // A TreeMap makes the returned map iterate in sorted id order.
        Map<String, InteractionDefinition> result = new TreeMap<>();
        for (InteractionDefinition definition : definitions) {
            if (definition == null) {
                throw new IllegalArgumentException("Null interaction");
            }
            definition.validate();
            // put returns the earlier mapping, so a non-null result means a repeated id and the
            // whole call fails.
            if (result.put(definition.id, definition) != null) {
                throw new IllegalArgumentException("Duplicate interaction id: " + definition.id);
            }
        }
        return result;
    }

    /** Validates the persisted per-object memory and keyspace. */
    public static void validateStates(Map<String, InteractionState> states) {
        if (states == null || states.size() > MAX_INTERACTIONS) {
            throw new IllegalArgumentException("Invalid interaction states (max 512)");
        }
        for (var entry : states.entrySet()) {
            // State keys must pass the same StoryRules.name rule as definition ids; the key is
            // checked before the null value.
            StoryRules.name(entry.getKey());
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("Null interaction state: " + entry.getKey());
            }
            entry.getValue().validate();
        }
    }

    /**
     * Persisted states without a definition: a renamed/removed map entry leaves its trigger history
     * behind. Returns the sorted ids; nothing is removed.
     */
    public static List<String> orphanStates(
            Map<String, InteractionDefinition> definitions,
            Map<String, InteractionState> states) {
        List<String> orphans = new ArrayList<>();
        if (states == null) {
            return orphans;
        }
        // With a null definitions map every state key counts as an orphan; the sort makes the
        // result order stable.
        for (String id : states.keySet()) {
            if (definitions == null || !definitions.containsKey(id)) {
                orphans.add(id);
            }
        }
        Collections.sort(orphans);
        return orphans;
    }

    /**
     * Returns the first problem as a message, or null when the context is usable; check and
     * inRange share it.
     */
    private static String invalidContext(Context context) {
        if (context == null) {
            return "Context is null";
        }
        if (context.dimension() == null
                || !InteractionDefinition.IDENTIFIER.matcher(context.dimension()).matches()) {
            return "Bad player dimension";
        }
        if (!finite(context.x(), InteractionDefinition.MAX_HORIZONTAL)
                || !finite(context.y(), InteractionDefinition.MAX_VERTICAL)
                || !finite(context.z(), InteractionDefinition.MAX_HORIZONTAL)) {
            return "Player position must be finite and within world limits";
        }
        if (context.gameTick() < 0L) {
            return "gameTick must be >= 0";
        }
        if (context.itemCounts() == null) {
            return "itemCounts is null";
        }
        for (var entry : context.itemCounts().entrySet()) {
            // One null id, null count or negative count rejects the whole context.
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() < 0) {
                return "itemCounts must have non-null ids and counts >= 0";
            }
        }
        if (context.variables() == null) {
            return "variables is null";
        }
        try {
            // Variable errors are turned into a message, so check reports them as INVALID_INPUT
            // instead of throwing.
            StoryRules.validateVariables(context.variables());
        } catch (IllegalArgumentException exception) {
            return "Invalid story variables: " + exception.getMessage();
        }
        return null;
    }

    /**
     * Boolean twin of InteractionDefinition.finiteRange: NaN and infinities fail, and a magnitude
     * equal to the limit passes.
     */
    private static boolean finite(double value, double limit) {
        return Double.isFinite(value) && Math.abs(value) <= limit;
    }

    /**
     * Used for failures found before a distance exists, hence NaN and zero cooldown.
     */
    private static Check fail(Status status, String reason) {
        return new Check(status, reason, Double.NaN, 0L);
    }

    private static Map<String, StoryRules.Value> copyOf(Map<String, StoryRules.Value> source) {
        TreeMap<String, StoryRules.Value> copy = new TreeMap<>();
        // Every Value is copied into the new sorted map, so changes to the returned map leave the
        // outcome's own map untouched.
        source.forEach((name, value) -> copy.put(name, value.copy()));
        return copy;
    }
}
