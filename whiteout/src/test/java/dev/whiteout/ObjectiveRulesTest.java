/*
 * Exercises ObjectiveRules on two TreeMaps: the objectives keyed by id, and the story variables.
 * The order of a TreeMap is fixed, so vars.toString() snapshots can show that a refused call wrote
 * nothing. Each operation takes the current active pointer and the target id, and start, complete
 * and fail return the new pointer. Status is mirrored into bool variables named
 * "objective.<id>.<flag>". A refused call throws IllegalArgumentException and leaves both status
 * and variables as they were.
 */
package dev.whiteout;

import static dev.whiteout.ObjectiveRules.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ObjectiveRulesTest {
    private final Map<String, ObjectiveRules.Objective> objectives = new TreeMap<>();
    private final Map<String, StoryRules.Value> vars = new TreeMap<>();

    private static void refused(Executable call) {
        assertThrows(IllegalArgumentException.class, call);
    }

    private static StoryRules.Action add(String variable, int amount) {
        StoryRules.Action action = new StoryRules.Action();
        action.variable = variable;
        action.operation = StoryRules.Operation.ADD;
        action.value = StoryRules.Value.of(amount);
        return action;
    }

    /**
     * Reads a mirrored status flag, failing with NullPointerException if define or a later call
     * never wrote it.
     */
    private boolean flag(String id, String name) {
        return vars.get("objective." + id + "." + name).bool;
    }

    /**
     * Defines an objective with its upper-cased id as title and returns the stored instance, so
     * tests can edit status, id or text behind the rules' back.
     */
    private ObjectiveRules.Objective objective(String id) {
        ObjectiveRules.define(objectives, id, id.toUpperCase());
        return objectives.get(id);
    }

    @Test
    void setValidationNeedsOneActiveObjectiveAndAMatchingPointer() {
        ObjectiveRules.Objective a = objective("a"), b = objective("b");
        // With no ACTIVE objective the empty pointer is valid. Once "a" is ACTIVE, the pointer
        // must be exactly "a", and both null and the empty string are refused. Two ACTIVE
        // objectives, a map key that differs from the objective's id, and a 1025-character
        // description are each refused.
        ObjectiveRules.validate(objectives, "");
        a.status = ACTIVE;
        ObjectiveRules.validate(objectives, "a");
        refused(() -> ObjectiveRules.validate(objectives, ""));
        refused(() -> ObjectiveRules.validate(objectives, "b"));
        refused(() -> ObjectiveRules.validate(objectives, null));
        b.status = ACTIVE;
        refused(() -> ObjectiveRules.validate(objectives, "a"));
        b.status = INACTIVE;
        b.id = "c";
        refused(() -> ObjectiveRules.validate(objectives, "a"));
        b.id = "b";
        b.description = "d".repeat(1025);
        refused(() -> ObjectiveRules.validate(objectives, "a"));
    }

    @Test
    void defineRenamesInPlaceAndTheLimitCountsOnlyNewIds() {
        // Fills the map to MAX_OBJECTIVES. Redefining an existing id still works: it trims the
        // title and keeps the description. Only a new id hits the limit. A blank title is refused,
        // and so is a title of 161 characters, while 160 is accepted.
        for (int i = 0; i < ObjectiveRules.MAX_OBJECTIVES; i++) objective("o" + i);
        objectives.get("o0").description = "kept";
        ObjectiveRules.define(objectives, "o0", "  New  ");
        assertEquals("New", objectives.get("o0").title);
        assertEquals("kept", objectives.get("o0").description);
        refused(() -> ObjectiveRules.define(objectives, "extra", "T"));
        refused(() -> ObjectiveRules.define(objectives, "o1", "  "));
        refused(() -> ObjectiveRules.define(objectives, "o1", "x".repeat(161)));
        ObjectiveRules.define(objectives, "o1", "x".repeat(160));
    }

    @Test
    void startMovesTheSingleActiveObjectiveAndRefusesCompletedOrUnmet() {
        ObjectiveRules.Objective a = objective("a"), b = objective("b");
        StoryRules.Action failFlag = new StoryRules.Action();
        failFlag.variable = "objective.a.failed";
        a.onStart = List.of(failFlag);
        a.updateText = "old";
        // Starting from an empty pointer returns "a", sets its active flag, and clears any
        // previous update text. A START action that sets the failed flag is overridden by the
        // status flags.
        assertEquals("a", ObjectiveRules.start(objectives, vars, "", "a"));
        assertTrue(flag("a", "active"));
        assertFalse(flag("a", "failed"), "START actions cannot contradict ACTIVE");
        assertEquals("", a.updateText);
        // Starting the objective that is already active returns the same pointer and changes
        // nothing.
        assertEquals("a", ObjectiveRules.start(objectives, vars, "a", "a"));
        assertEquals(ACTIVE, a.status);
        // Starting "b" while "a" is active moves "a" back to INACTIVE and clears its active flag.
        assertEquals("b", ObjectiveRules.start(objectives, vars, "a", "b"));
        assertEquals(INACTIVE, a.status);
        assertFalse(flag("a", "active"));
        assertTrue(flag("b", "active"));

        String before = vars.toString();
        // The pointer names no ACTIVE objective, so the start is refused before any variable is
        // written.
        refused(() -> ObjectiveRules.start(objectives, vars, "ghost", "a"));
        assertEquals(before, vars.toString());
        assertEquals(INACTIVE, a.status);
        // A condition on has_key, with the variable still undefined, blocks the start. Once the
        // key is defined, a COMPLETED objective is still refused, and the active "b" is untouched.
        StoryRules.Condition key = new StoryRules.Condition();
        key.variable = "has_key";
        a.conditions = List.of(key);
        refused(() -> ObjectiveRules.start(objectives, vars, "b", "a"));
        vars.put("has_key", StoryRules.Value.of(true));
        a.status = COMPLETED;
        refused(() -> ObjectiveRules.start(objectives, vars, "b", "a"));
        assertEquals(ACTIVE, b.status);
    }

    @Test
    void updateNeedsAnActiveObjectiveAndLimitsTheTrimmedText() {
        ObjectiveRules.Objective a = objective("a");
        // Update is refused while the objective is inactive. The text is trimmed before the
        // 1024-character limit applies, so 1026 characters with outer spaces store 1024. A null
        // text clears the update text to "".
        refused(() -> ObjectiveRules.update(objectives, vars, "a", "x"));
        ObjectiveRules.start(objectives, vars, "", "a");
        ObjectiveRules.update(objectives, vars, "a", " " + "x".repeat(1024) + " ");
        assertEquals(1024, a.updateText.length());
        refused(() -> ObjectiveRules.update(objectives, vars, "a", "x".repeat(1025)));
        ObjectiveRules.update(objectives, vars, "a", null);
        assertEquals("", a.updateText);
    }

    @Test
    void completeRunsOnceFailRerunsAndEachClearsOnlyItsOwnPointer() {
        // The counter n shows which action lists ran: onComplete adds 1 and onFail adds 10.
        vars.put("n", StoryRules.Value.of(0));
        ObjectiveRules.Objective a = objective("a");
        objective("b");
        a.onComplete = List.of(add("n", 1));
        a.onFail = List.of(add("n", 10));
        ObjectiveRules.start(objectives, vars, "", "a");
        assertEquals("", ObjectiveRules.complete(objectives, vars, "a", "a"));
        assertTrue(flag("a", "completed"));
        assertFalse(flag("a", "active"));
        // Completing "b" while the pointer is "a" keeps "a". Completing the already completed "a"
        // again returns "" without rerunning its actions, so n stays 1. Completing "a" under
        // pointer "b" keeps "b".
        assertEquals("a", ObjectiveRules.complete(objectives, vars, "a", "b"));
        assertEquals("", ObjectiveRules.complete(objectives, vars, "a", "a"));
        assertEquals("b", ObjectiveRules.complete(objectives, vars, "b", "a"));
        assertEquals(1, vars.get("n").integer);
        // Fail reruns onFail on each call, so n goes from 1 to 21. The failed flag replaces the
        // completed flag, and a failed objective can be started again.
        assertEquals("b", ObjectiveRules.fail(objectives, vars, "b", "a"));
        assertEquals("", ObjectiveRules.fail(objectives, vars, "a", "a"));
        assertEquals(21, vars.get("n").integer);
        assertTrue(flag("a", "failed"));
        assertFalse(flag("a", "completed"));
        assertEquals("a", ObjectiveRules.start(objectives, vars, "", "a"), "a failed objective may restart");
    }

    @Test
    void updateRunsItsActionsButTheStateFlagsWinAndAFailedCompleteStaysActive() {
        ObjectiveRules.Objective a = objective("a");
        StoryRules.Action claim = new StoryRules.Action();
        claim.variable = "objective.a.completed";
        vars.put("n", StoryRules.Value.of(0));
        // The onUpdate list adds 2 to n, but its action that claims the completed flag is
        // overridden by the status flags. The onComplete list adds to an undefined variable, so
        // the whole completion is refused: status stays ACTIVE and n stays 2.
        a.onUpdate = List.of(add("n", 2), claim);
        a.onComplete = List.of(add("n", 1), add("missing", 1));
        ObjectiveRules.start(objectives, vars, "", "a");
        ObjectiveRules.update(objectives, vars, "a", "next");
        assertEquals(2, vars.get("n").integer);
        assertFalse(flag("a", "completed"));
        assertTrue(flag("a", "active"));
        refused(() -> ObjectiveRules.complete(objectives, vars, "a", "a"));
        assertEquals(ACTIVE, a.status);
        assertEquals(2, vars.get("n").integer);
        assertTrue(flag("a", "active"));
    }

    @Test
    void aFailingActionLeavesBothSidesUnchangedAndHiddenSyncsItsFlag() {
        ObjectiveRules.Objective a = objective("a");
        a.onStart = List.of(add("missing", 1));
        vars.put("n", StoryRules.Value.of(1));
        String before = vars.toString();
        // The onStart action targets an undefined variable, so the start throws and the variables
        // and status are left exactly as they were.
        refused(() -> ObjectiveRules.start(objectives, vars, "", "a"));
        assertEquals(before, vars.toString());
        assertEquals(INACTIVE, a.status);
        // Hidden sets both the field and its mirrored flag, and an unknown id is refused.
        ObjectiveRules.hidden(objectives, vars, "a", true);
        assertTrue(a.hidden);
        assertTrue(flag("a", "hidden"));
        refused(() -> ObjectiveRules.hidden(objectives, vars, "ghost", true));
    }
}
