/*
 * Checks CheckpointRules against a fresh Store.Data. capture takes a deep copy of the story state,
 * restore rewinds objectives, variables and events while bumping the event serial and reset epoch,
 * and validateAll limits the stored map. The objective helper defines an objective, forces its
 * status and then seeds its story variables.
 */
package dev.whiteout;

import static dev.whiteout.ObjectiveRules.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class CheckpointRulesTest {
    private final Store.Data data = new Store.Data();

    private ObjectiveRules.Objective objective(String id, ObjectiveRules.Status status) {
        ObjectiveRules.define(data.objectives, id, id.toUpperCase());
        ObjectiveRules.Objective objective = data.objectives.get(id);
        objective.status = status;
        ObjectiveRules.initializeVars(data.storyVariables, objective);
        return objective;
    }

    private CheckpointRules.Checkpoint capture() {
        // The id is passed with surrounding spaces, and the first test expects it stored trimmed
        // as cp.
        return CheckpointRules.capture(" cp ", "minecraft:overworld", 1, 64, -2, 90f, 10f, data);
    }

    @Test
    void captureCopiesTheStoryAndRefusesABadIdOrPlace() {
        ObjectiveRules.Objective a = objective("a", ACTIVE);
        a.updateText = "u";
        data.activeObjective = "a";
        data.storyVariables.put("n", StoryRules.Value.of(1));
        data.completedEvents.add("zone:1");
        CheckpointRules.Checkpoint cp = capture();
        // Mutating the live data after capture must leave the checkpoint unchanged, which shows
        // that variables, events and objective states were copied rather than shared.
        data.storyVariables.get("n").integer = 5;
        data.completedEvents.clear();
        a.updateText = "v";
        assertEquals("cp", cp.id);
        assertEquals(1, cp.storyVariables.get("n").integer);
        assertEquals(Set.of("zone:1"), cp.completedEvents);
        assertEquals("u", cp.objectiveStates.get("a").updateText);
        assertEquals("a", cp.activeObjective);
        // metadataCopy drops both the story variables and the objective states.
        assertTrue(cp.metadataCopy().storyVariables.isEmpty() && cp.metadataCopy().objectiveStates.isEmpty());
        // An id starting with a digit, a blank dimension and a NaN coordinate are each rejected.
        assertThrows(IllegalArgumentException.class, () -> CheckpointRules.capture("1cp", "minecraft:overworld", 0, 0, 0, 0, 0, data));
        assertThrows(IllegalArgumentException.class, () -> CheckpointRules.capture("cp", " ", 0, 0, 0, 0, 0, data));
        assertThrows(IllegalArgumentException.class, () -> CheckpointRules.capture("cp", "minecraft:overworld", 0, Double.NaN, 0, 0, 0, data));
    }

    @Test
    void restoreForcesTheSavedActiveObjectiveAndResetsOnesTheCheckpointDoesNotKnow() {
        objective("a", ACTIVE);
        objective("b", COMPLETED);
        data.activeObjective = "a";
        data.storyVariables.put("n", StoryRules.Value.of(1));
        data.completedEvents.add("zone:1");
        CheckpointRules.Checkpoint cp = capture();
        // The saved state of a is edited to FAILED, yet restore still makes a ACTIVE because it is
        // the checkpoint's active objective.
        cp.objectiveStates.get("a").status = FAILED;
        data.objectives.get("a").status = COMPLETED;
        data.objectives.get("b").status = ACTIVE;
        data.activeObjective = "b";
        // Objective c is created after the capture, so restore treats it as unknown: INACTIVE,
        // text cleared, hidden flag kept and mirrored into its story variables.
        ObjectiveRules.Objective c = objective("c", FAILED);
        c.hidden = true;
        c.updateText = "c";
        data.storyVariables.put("n", StoryRules.Value.of(9));
        data.storyVariables.put("later", StoryRules.Value.of(true));
        data.completedEvents.clear();
        long serial = data.objectiveEventSerial, epoch = data.storyResetEpoch;

        CheckpointRules.restore(data, cp);
        assertEquals("a", data.activeObjective);
        assertEquals(ACTIVE, data.objectives.get("a").status);
        assertEquals(COMPLETED, data.objectives.get("b").status);
        assertEquals(INACTIVE, c.status);
        assertTrue(c.hidden);
        assertEquals("", c.updateText);
        assertEquals(1, data.storyVariables.get("n").integer);
        assertFalse(data.storyVariables.containsKey("later"));
        assertTrue(data.storyVariables.get("objective.c.hidden").bool);
        assertFalse(data.storyVariables.get("objective.c.failed").bool);
        assertEquals(Set.of("zone:1"), data.completedEvents);
        assertEquals("CHECKPOINT", data.objectiveEventType);
        assertEquals(serial + 1, data.objectiveEventSerial);
        assertEquals(epoch + 1, data.storyResetEpoch);

        // With the saved active objective gone from the data, restore leaves no active objective.
        data.objectives.remove("a");
        CheckpointRules.restore(data, cp);
        assertEquals("", data.activeObjective);
        // A JSON snapshot shows that a restore rejected for an infinite coordinate changes
        // nothing.
        String before = Store.GSON.toJson(data);
        cp.x = Double.POSITIVE_INFINITY;
        assertThrows(IllegalArgumentException.class, () -> CheckpointRules.restore(data, cp));
        assertEquals(before, Store.GSON.toJson(data));
    }

    @Test
    void theStoredSetNeedsMatchingKeysAndAtMost128() {
        Map<String, CheckpointRules.Checkpoint> all = new TreeMap<>();
        CheckpointRules.Checkpoint cp = capture();
        // Stored under a key other than its own id, a checkpoint fails validation.
        all.put("other", cp);
        assertThrows(IllegalArgumentException.class, () -> CheckpointRules.validateAll(all));
        all.clear();
        for (int i = 0; i < CheckpointRules.MAX_CHECKPOINTS; i++) {
            CheckpointRules.Checkpoint copy = cp.copy();
            copy.id = "cp" + i;
            all.put(copy.id, copy);
        }
        CheckpointRules.validateAll(all);
        // Exactly MAX_CHECKPOINTS copies pass; one more is rejected even with a matching key.
        all.put("cp_extra", cp.copy());
        all.get("cp_extra").id = "cp_extra";
        assertThrows(IllegalArgumentException.class, () -> CheckpointRules.validateAll(all));
    }
}
