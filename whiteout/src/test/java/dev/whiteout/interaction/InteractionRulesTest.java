/*
 * Tests InteractionRules directly, without a running game: check, prepare, inRange, validateAll,
 * indexById, validateStates and orphanStates. def() builds a repeatable definition at a given x,
 * and at() builds an overworld context with no items and no variables. Most tests set up a case
 * with more than one problem and assert which Status check reports, which pins down the order in
 * which the checks run. Bad input comes back as a Status from check, while the validate and index
 * helpers throw IllegalArgumentException.
 */
package dev.whiteout.interaction;

import static dev.whiteout.interaction.InteractionRules.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.StoryRules;
import dev.whiteout.interaction.InteractionRules.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class InteractionRulesTest {
    private static final String WORLD = "minecraft:overworld";
    private static final Map<String, StoryRules.Value> NO_VARS = Map.of();

    private static void refused(Executable call) {
        assertThrows(IllegalArgumentException.class, call);
    }

    private static InteractionDefinition def(String id, double x) {
        InteractionDefinition d = new InteractionDefinition();
        d.id = id;
        d.x = x;
        // oneShot is turned off so a definition can be used again in the cooldown and usage tests.
        d.oneShot = false;
        return d;
    }

    private static Context at(double x, double y, double z, long tick) {
        return new Context(WORLD, x, y, z, tick, Map.of(), NO_VARS);
    }

    private static InteractionRules.Status status(InteractionDefinition d, InteractionState s, Context c) {
        return InteractionRules.check(d, s, c).status();
    }

    private static StoryRules.Action action(String variable, StoryRules.Operation operation) {
        StoryRules.Action action = new StoryRules.Action();
        action.variable = variable;
        action.operation = operation;
        // Only ADD gets a value, 1; SET keeps Action's default value, which the prepare test reads
        // back as bool true.
        if (operation == StoryRules.Operation.ADD) action.value = StoryRules.Value.of(1);
        return action;
    }

    @Test
    void badInputComesBackAsAStatusInGateOrder() {
        InteractionDefinition d = def("door", 0);
        // A null definition, a null context and each malformed field return a Status instead of
        // throwing.
        assertEquals(INVALID_DEFINITION, status(null, null, null));
        assertEquals(INVALID_DEFINITION, status(def("1door", 0), null, null));
        assertEquals(INVALID_INPUT, status(d, null, null));
        // An unprefixed dimension, y 4097, a NaN, a negative tick, a null item map, a negative
        // item count and a variable ID starting with a digit each count as bad input.
        assertEquals(INVALID_INPUT, status(d, null, new Context("Overworld", 0, 0, 0, 0, Map.of(), NO_VARS)));
        assertEquals(INVALID_INPUT, status(d, null, at(0, 4097, 0, 0)));
        assertEquals(INVALID_INPUT, status(d, null, at(Double.NaN, 0, 0, 0)));
        assertEquals(INVALID_INPUT, status(d, null, at(0, 0, 0, -1)));
        assertEquals(INVALID_INPUT, status(d, null, new Context(WORLD, 0, 0, 0, 0, null, NO_VARS)));
        assertEquals(INVALID_INPUT, status(d, null, new Context(WORLD, 0, 0, 0, 0, Map.of("a:b", -1), NO_VARS)));
        assertEquals(INVALID_INPUT, status(d, null,
                new Context(WORLD, 0, 0, 0, 0, Map.of(), Map.of("1x", StoryRules.Value.of(1)))));
        // A count of 0 with a last-use tick of 5 is an impossible state, matching
        // InteractionState's rule that the count is zero only when never used.
        assertEquals(INVALID_STATE, status(d, new InteractionState(0, 5), at(0, 0, 0, 10)));
        assertEquals(WRONG_DIMENSION, status(d, null,
                new Context("minecraft:the_nether", 0, 0, 0, 0, Map.of(), NO_VARS)));
        assertEquals(READY, status(d, null, at(0, 0, 0, 0)));
    }

    @Test
    void rangeIsThreeDimensionalWithAnInclusiveEdge() {
        // Two blocks straight up is in range; at (1, 2, 2) the distance is sqrt(1 + 4 + 4) = 3 and
        // out of range, so all three axes count.
        InteractionRules.Check edge = InteractionRules.check(def("door", 0), null, at(0, 2, 0, 0));
        assertEquals(READY, edge.status());
        assertEquals(2.0, edge.distance());
        InteractionRules.Check far = InteractionRules.check(def("door", 0), null, at(1, 2, 2, 0));
        assertEquals(OUT_OF_RANGE, far.status());
        assertEquals(3.0, far.distance());
    }

    @Test
    void usageGatesComeBeforeConditionsAndConditionsBeforeItems() {
        InteractionDefinition d = def("door", 0);
        d.cooldownTicks = 100;
        // The default Condition is met only by the story_flag true map used further down.
        d.conditions.add(new StoryRules.Condition());
        d.requiredItem = "minecraft:stick";
        d.requiredCount = 2;
        // Used once at tick 1000 with a 100-tick cooldown: at 1099 one tick is left, at 1100 it is
        // over, and 999 comes before the last use, so that state is invalid.
        InteractionState used = new InteractionState(1, 1000);
        InteractionRules.Check cooling = InteractionRules.check(d, used, at(0, 0, 0, 1099));
        assertEquals(ON_COOLDOWN, cooling.status());
        assertEquals(1, cooling.cooldownRemainingTicks());
        assertEquals(INVALID_STATE, status(d, used, at(0, 0, 0, 999)));
        // With the cooldown over, the unmet condition is reported before the missing sticks.
        assertEquals(CONDITIONS_NOT_MET, status(d, used, at(0, 0, 0, 1100)));
        d.oneShot = true;
        // oneShot makes the same used state ALREADY_USED, reported ahead of ON_COOLDOWN.
        assertEquals(ALREADY_USED, status(d, used, at(0, 0, 0, 1099)));
        d.oneShot = false;
        Map<String, StoryRules.Value> flag = Map.of("story_flag", StoryRules.Value.of(true));
        // With the flag met, one stick of the two needed gives MISSING_ITEM, and two give READY.
        assertEquals(MISSING_ITEM, status(d, used, new Context(WORLD, 0, 0, 0, 1100, Map.of("minecraft:stick", 1), flag)));
        assertEquals(READY, status(d, used, new Context(WORLD, 0, 0, 0, 1100, Map.of("minecraft:stick", 2), flag)));
    }

    @Test
    void prepareAppliesActionsAndPlansItemsOnlyOnSuccess() {
        InteractionDefinition d = def("door", 0);
        d.actions.add(action("opened", StoryRules.Operation.SET));
        d.requiredItem = "minecraft:stick";
        d.rewardCount = 5;
        d.objectiveHook = "find_key";
        Context ctx = new Context(WORLD, 0, 0, 0, 50, Map.of("minecraft:stick", 1), NO_VARS);
        // One stick held, no consumeItem, so prepare succeeds and the SET on opened shows up in
        // the returned variables.
        InteractionRules.Outcome ok = InteractionRules.prepare(d, null, ctx);
        assertTrue(ok.success());
        assertTrue(ok.variables().get("opened").bool);
        ok.variables().clear();
        assertEquals(1, ok.variables().size(), "variables() hands out copies");
        // A first use at tick 50 gives count 1 and last tick 50.
        assertEquals(new InteractionState(1, 50), ok.newState());
        // Nothing is consumed, and although rewardCount is 5, no reward is planned with no
        // rewardItem set.
        assertNull(ok.consumeItem());
        assertEquals(0, ok.rewardCount());
        assertEquals("find_key", ok.objectiveHook());
        d.consumeItem = true;
        assertEquals(1, InteractionRules.prepare(d, null, ctx).consumeCount());

        // Without the stick the outcome carries no variables, state or hook, so there is nothing
        // to apply.
        InteractionRules.Outcome refused = InteractionRules.prepare(d, null, at(0, 0, 0, 50));
        assertEquals(MISSING_ITEM, refused.status());
        assertNull(refused.variables());
        assertNull(refused.newState());
        assertNull(refused.objectiveHook());
        // ADD on a variable absent from the context fails the action, while the check before it
        // still passed at distance 0.
        d.actions.add(action("missing", StoryRules.Operation.ADD));
        InteractionRules.Outcome broken = InteractionRules.prepare(d, null, ctx);
        assertEquals(ACTION_FAILED, broken.status());
        assertEquals(0.0, broken.check().distance());
    }

    @Test
    void inRangeListsValidReachableObjectsNearestFirstThenById() {
        InteractionDefinition other = def("other", 0);
        other.dimension = "minecraft:the_nether";
        // Arrays.asList is used because the list holds a null, which List.of refuses.
        List<InteractionDefinition> all = Arrays.asList(def("b", 1), def("a", 1), def("c", 0.5),
                def("1bad", 0), other, def("far", 10), null);
        // c at 0.5 comes first, then a and b tied at 1 in ID order; 1bad, the nether object, far
        // at 10 and the null entry are dropped.
        assertEquals(List.of("c", "a", "b"), InteractionRules.inRange(all, at(0, 0, 0, 0)).stream().map(d -> d.id).toList());
        // A negative tick makes the context invalid, so nothing is returned.
        assertEquals(List.of(), InteractionRules.inRange(all, at(0, 0, 0, -1)));
        assertEquals(List.of(), InteractionRules.inRange(null, at(0, 0, 0, 0)));
    }

    @Test
    void mapsAreCheckedForSizeIdsAndStates() {
        Map<String, InteractionDefinition> map = new HashMap<>();
        List<InteractionDefinition> list = new ArrayList<>();
        // Exactly MAX_INTERACTIONS definitions pass, and the extra one added below is refused.
        for (int i = 0; i < InteractionRules.MAX_INTERACTIONS; i++) list.add(def("i" + i, 0));
        list.forEach(d -> map.put(d.id, d));
        InteractionRules.validateAll(map);
        // indexById keeps the list's order, so the first key is i0.
        assertEquals("i0", InteractionRules.indexById(list).keySet().iterator().next());
        map.put("extra", def("extra", 0));
        refused(() -> InteractionRules.validateAll(map));
        // A map key that differs from the definition's own id is refused.
        refused(() -> InteractionRules.validateAll(Map.of("a", def("b", 0))));
        refused(() -> InteractionRules.indexById(List.of(def("a", 0), def("a", 1))));
        refused(() -> InteractionRules.validateStates(Map.of("1a", new InteractionState())));
        // Count 2 with tick -1 breaks the state rule, so validateStates refuses it.
        refused(() -> InteractionRules.validateStates(Map.of("a", new InteractionState(2, -1))));
        Map<String, InteractionState> states = new LinkedHashMap<>();
        for (String id : List.of("z", "a", "i1")) states.put(id, new InteractionState());
        // orphanStates returns, sorted, the state IDs with no definition: i1 has one, z and a do
        // not; with null definitions every state is an orphan.
        assertEquals(List.of("a", "z"), InteractionRules.orphanStates(InteractionRules.indexById(list), states));
        assertEquals(List.of("a", "i1", "z"), InteractionRules.orphanStates(null, states));
    }
}
