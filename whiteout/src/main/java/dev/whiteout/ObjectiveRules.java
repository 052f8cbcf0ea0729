/*
 * Keeps a map of story objectives and mirrors each objective's status into the boolean story
 * variables objective.<id>.active, .completed, .failed and .hidden. Each operation looks up the
 * objective, then copies the variables. Except for hidden, it applies the event's actions to the
 * copy, then writes the state flags. The copy is validated and committed into the caller's map,
 * and the objective's fields change only after that, so a failure before the commit leaves
 * everything untouched. The active objective is held outside as an id string; start returns it,
 * and complete and fail hand it back, cleared if it named them.
 */
package dev.whiteout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class ObjectiveRules {
    private ObjectiveRules() {}

    /**
     * Checked on load by validate and by define only when the id is new, so an existing id can
     * still be redefined when the map is full.
     */
    public static final int MAX_OBJECTIVES = 256;

    public enum Status { INACTIVE, ACTIVE, COMPLETED, FAILED }
    public enum Event { START, UPDATE, COMPLETE, FAIL }

    public static final class Objective {
        public String id = "objective";
        public String title = "Objective";
        public String description = "";
        public String updateText = "";
        public boolean hidden = false;
        public Status status = Status.INACTIVE;
        public List<StoryRules.Condition> conditions = new ArrayList<>();
        public List<StoryRules.Action> onStart = new ArrayList<>();
        public List<StoryRules.Action> onUpdate = new ArrayList<>();
        public List<StoryRules.Action> onComplete = new ArrayList<>();
        public List<StoryRules.Action> onFail = new ArrayList<>();

        /**
         * Title must be non-blank and at most 160 chars; description and updateText may be empty
         * but not null or over 1024. The conditions are validated only together with onStart. The
         * other three lists get an empty condition list, since conditions gate only start.
         */
        public void validate() {
            StoryRules.name(id);
            if (title == null || title.isBlank() || title.length() > 160) {
                throw new IllegalArgumentException("Objective title: 1-160 characters");
            }
            if (description == null || description.length() > 1024) {
                throw new IllegalArgumentException("Objective description: max 1024 characters");
            }
            if (updateText == null || updateText.length() > 1024) {
                throw new IllegalArgumentException("Objective update: max 1024 characters");
            }
            if (status == null) throw new IllegalArgumentException("Missing objective status");
            StoryRules.validate(conditions, onStart);
            StoryRules.validate(Collections.emptyList(), onUpdate);
            StoryRules.validate(Collections.emptyList(), onComplete);
            StoryRules.validate(Collections.emptyList(), onFail);
        }

        /**
         * Returns the live list held in the field, not a copy.
         */
        public List<StoryRules.Action> actions(Event event) {
            return switch (event) {
                case START -> onStart;
                case UPDATE -> onUpdate;
                case COMPLETE -> onComplete;
                case FAIL -> onFail;
            };
        }
    }

    /**
     * Load-time check tying the map to activeId. Keys must equal ids, at most one objective may be
     * ACTIVE, a non-empty activeId must name an ACTIVE objective, and an empty one requires none.
     * For example, an ACTIVE "a" with activeId "" fails as missing, and activeId "b" for an
     * INACTIVE "b" fails as invalid.
     */
    public static void validate(Map<String, Objective> objectives, String activeId) {
        if (objectives == null || objectives.size() > MAX_OBJECTIVES) {
            throw new IllegalArgumentException("Invalid objectives (max " + MAX_OBJECTIVES + ")");
        }
        int active = 0;
        for (var entry : objectives.entrySet()) {
            if (entry.getValue() == null) throw new IllegalArgumentException("Null objective: " + entry.getKey());
            entry.getValue().validate();
            if (!Objects.equals(entry.getKey(), entry.getValue().id)) {
                throw new IllegalArgumentException("Objective map key/id mismatch: " + entry.getKey());
            }
            if (entry.getValue().status == Status.ACTIVE) active++;
        }
        if (active > 1) throw new IllegalArgumentException("Only one objective can be active");
        if (activeId == null) throw new IllegalArgumentException("Null active objective id");
        if (!activeId.isEmpty()) {
            Objective objective = objectives.get(activeId);
            if (objective == null || objective.status != Status.ACTIVE) {
                throw new IllegalArgumentException("Active objective pointer is invalid: " + activeId);
            }
        } else if (active != 0) {
            throw new IllegalArgumentException("Active objective pointer is missing");
        }
    }

    /**
     * A missing id becomes an exception, so callers never receive null.
     */
    public static Objective require(Map<String, Objective> objectives, String id) {
        StoryRules.name(id);
        Objective objective = objectives.get(id);
        if (objective == null) throw new IllegalArgumentException("Unknown objective: " + id);
        return objective;
    }

    /**
     * Creates an objective or retitles an existing one, keeping its status, conditions and
     * actions. "  Find the radio  " is stored trimmed, and an all-space title is rejected.
     */
    public static void define(Map<String, Objective> objectives, String id, String title) {
        StoryRules.name(id);
        String value = title == null ? "" : title.trim();
        if (value.isEmpty() || value.length() > 160) {
            throw new IllegalArgumentException("Objective title: 1-160 characters");
        }
        if (!objectives.containsKey(id) && objectives.size() >= MAX_OBJECTIVES) {
            throw new IllegalArgumentException("Objective limit: " + MAX_OBJECTIVES);
        }
        Objective objective = objectives.get(id);
        if (objective == null) {
            objective = new Objective();
            objective.id = id;
        }
        objective.title = value;
        objective.validate();
        objectives.put(id, objective);
    }

    /**
     * Makes id active and returns it as the new pointer; activeId must be non-null and is "" when
     * nothing is active. A FAILED objective may be restarted but a COMPLETED one may not, and its
     * conditions are tested against the current variables.
     */
    public static String start(
        Map<String, Objective> objectives,
        Map<String, StoryRules.Value> variables,
        String activeId,
        String id
    ) {
        Objective objective = require(objectives, id);
        if (objective.status == Status.COMPLETED) {
            throw new IllegalArgumentException("Objective already completed: " + id);
        }
        if (!StoryRules.matches(variables, objective.conditions)) {
            throw new IllegalArgumentException("Objective conditions are not met: " + id);
        }
        // No previous objective exists when nothing is active or id is already active, so
        // restarting the active one only reruns its START actions.
        Objective previous = activeId.isEmpty() || activeId.equals(id) ? null : require(objectives, activeId);

        Map<String, StoryRules.Value> next = copyVariables(variables);
        if (previous != null) setStateVars(next, previous.id, Status.INACTIVE, previous.hidden);
        // Cleared before the START actions so that, on a restarted FAILED objective, they see
        // failed as false.
        next.put("objective." + id + ".failed", StoryRules.Value.of(false));
        next = applyEventActions(next, objective, Event.START);
        // Written after the actions, so any action setting this objective's own flags is
        // overwritten.
        setStateVars(next, objective.id, Status.ACTIVE, objective.hidden);

        commitVariables(variables, next);
        if (previous != null) previous.status = Status.INACTIVE;
        objective.status = Status.ACTIVE;
        objective.updateText = "";
        return id;
    }

    /**
     * Only an ACTIVE objective can be updated; null text counts as empty, and trimmed text over
     * 1024 chars is rejected. The flags are rewritten unchanged after the UPDATE actions.
     */
    public static void update(
        Map<String, Objective> objectives,
        Map<String, StoryRules.Value> variables,
        String id,
        String text
    ) {
        Objective objective = require(objectives, id);
        if (objective.status != Status.ACTIVE) {
            throw new IllegalArgumentException("Objective is not active: " + id);
        }
        String value = text == null ? "" : text.trim();
        if (value.length() > 1024) throw new IllegalArgumentException("Objective update: max 1024 characters");
        Map<String, StoryRules.Value> next = applyEventActions(copyVariables(variables), objective, Event.UPDATE);
        setStateVars(next, objective.id, objective.status, objective.hidden);
        commitVariables(variables, next);
        objective.updateText = value;
    }

    /**
     * Returns "" if id was the active objective, otherwise activeId unchanged. Any objective not
     * yet COMPLETED may be completed, including an INACTIVE one.
     */
    public static String complete(
        Map<String, Objective> objectives,
        Map<String, StoryRules.Value> variables,
        String activeId,
        String id
    ) {
        Objective objective = require(objectives, id);
        // Already completed: the COMPLETE actions are not rerun and only the pointer is returned.
        if (objective.status == Status.COMPLETED) return activeId.equals(id) ? "" : activeId;
        Map<String, StoryRules.Value> next = applyEventActions(copyVariables(variables), objective, Event.COMPLETE);
        setStateVars(next, objective.id, Status.COMPLETED, objective.hidden);
        commitVariables(variables, next);
        objective.status = Status.COMPLETED;
        return activeId.equals(id) ? "" : activeId;
    }

    /**
     * Same pointer rule as complete, but with no early return: FAIL actions run on every call,
     * whatever the current status.
     */
    public static String fail(
        Map<String, Objective> objectives,
        Map<String, StoryRules.Value> variables,
        String activeId,
        String id
    ) {
        Objective objective = require(objectives, id);
        Map<String, StoryRules.Value> next = applyEventActions(copyVariables(variables), objective, Event.FAIL);
        setStateVars(next, objective.id, Status.FAILED, objective.hidden);
        commitVariables(variables, next);
        objective.status = Status.FAILED;
        return activeId.equals(id) ? "" : activeId;
    }

    public static void hidden(
        Map<String, Objective> objectives,
        Map<String, StoryRules.Value> variables,
        String id,
        boolean hidden
    ) {
        Objective objective = require(objectives, id);
        Map<String, StoryRules.Value> next = copyVariables(variables);
        setStateVars(next, objective.id, objective.status, hidden);
        commitVariables(variables, next);
        objective.hidden = hidden;
    }

    /**
     * Writes straight into the given map with no copy or commit, so the flags are already stored
     * even if the final validation throws.
     */
    public static void initializeVars(Map<String, StoryRules.Value> variables, Objective objective) {
        setStateVars(variables, objective.id, objective.status, objective.hidden);
    }

    /**
     * Example: id "a", COMPLETED, not hidden gives objective.a.active=false, .completed=true,
     * .failed=false, .hidden=false.
     */
    private static void setStateVars(
        Map<String, StoryRules.Value> variables,
        String id,
        Status status,
        boolean hidden
    ) {
        String prefix = "objective." + id + ".";
        variables.put(prefix + "active", StoryRules.Value.of(status == Status.ACTIVE));
        variables.put(prefix + "completed", StoryRules.Value.of(status == Status.COMPLETED));
        variables.put(prefix + "failed", StoryRules.Value.of(status == Status.FAILED));
        variables.put(prefix + "hidden", StoryRules.Value.of(hidden));
        StoryRules.validateVariables(variables);
    }

    private static Map<String, StoryRules.Value> applyEventActions(
        Map<String, StoryRules.Value> variables,
        Objective objective,
        Event event
    ) {
        List<StoryRules.Action> actions = objective.actions(event);
        // An empty list skips StoryRules.apply and returns the input map itself. Otherwise the map
        // apply returns is used, which may be a different object.
        return actions.isEmpty() ? variables : StoryRules.apply(variables, actions);
    }

    /**
     * Validates the caller's map, then fills a new TreeMap with copy() of every value, so actions
     * work on this map rather than the caller's.
     */
    private static Map<String, StoryRules.Value> copyVariables(Map<String, StoryRules.Value> variables) {
        StoryRules.validateVariables(variables);
        Map<String, StoryRules.Value> copy = new TreeMap<>();
        variables.forEach((key, value) -> copy.put(key, value.copy()));
        return copy;
    }

    /**
     * Validation comes before clear, so an invalid result leaves target as it was. clear and
     * putAll keep the same map object the caller holds.
     */
    private static void commitVariables(
        Map<String, StoryRules.Value> target,
        Map<String, StoryRules.Value> next
    ) {
        StoryRules.validateVariables(next);
        target.clear();
        target.putAll(next);
    }
}
