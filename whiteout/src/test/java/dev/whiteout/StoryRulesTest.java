/*
 * Tests StoryRules with no game running. parse turns text into bool or int values. name checks
 * variable names. matches evaluates a list of conditions that must all hold. apply returns a new
 * map with actions applied, or throws and leaves the input map as it was. validate and
 * validateVariables enforce the limits on rule lists and variable maps.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class StoryRulesTest {
    private static StoryRules.Action action(String variable, StoryRules.Operation operation, StoryRules.Value value) {
        StoryRules.Action action = new StoryRules.Action();
        action.variable = variable;
        action.operation = operation;
        action.value = value;
        return action;
    }

    private static StoryRules.Condition condition(String variable, StoryRules.Operator operator, StoryRules.Value value) {
        StoryRules.Condition condition = new StoryRules.Condition();
        condition.variable = variable;
        condition.operator = operator;
        condition.value = value;
        return condition;
    }

    @Test
    void parseAndNameRules() {
        // Bool parsing ignores case, negative ints parse, and 2147483648, one past
        // Integer.MAX_VALUE, is refused.
        assertTrue(StoryRules.parse("TRUE").bool);
        assertEquals(-7, StoryRules.parse("-7").integer);
        assertThrows(IllegalArgumentException.class, () -> StoryRules.parse("2147483648"));
        // A leading underscore, dots, colons and later digits are allowed. A leading digit is
        // refused, and so is a name of 65 characters.
        StoryRules.name("_door.open:1");
        assertThrows(IllegalArgumentException.class, () -> StoryRules.name("1door"));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.name("a".repeat(65)));
    }

    @Test
    void conditionsCompareByTypeAndOrder() {
        Map<String, StoryRules.Value> vars = Map.of("n", StoryRules.Value.of(5), "b", StoryRules.Value.of(true));
        // With n = 5: GE 5 holds, GT 5 fails, LT 6 and LE 5 hold, and LT 5 fails.
        assertTrue(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.GE, StoryRules.Value.of(5)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.GT, StoryRules.Value.of(5)))));
        assertTrue(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.LT, StoryRules.Value.of(6)),
                condition("n", StoryRules.Operator.LE, StoryRules.Value.of(5)), condition("b", StoryRules.Operator.NE, StoryRules.Value.of(false)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.LT, StoryRules.Value.of(5)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.GE, StoryRules.Value.of(0)),
                condition("n", StoryRules.Operator.NE, StoryRules.Value.of(5)))), "all conditions must hold");
        // Comparing a bool with an int fails, a missing variable fails, and an empty condition
        // list matches.
        assertFalse(StoryRules.matches(vars, List.of(condition("b", StoryRules.Operator.EQ, StoryRules.Value.of(1)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("missing", StoryRules.Operator.EQ, StoryRules.Value.of(true)))));
        // Bools have no order: an invalid condition is a failed match, not an error.
        assertFalse(StoryRules.matches(vars, List.of(condition("b", StoryRules.Operator.GT, StoryRules.Value.of(false)))));
        assertTrue(StoryRules.matches(vars, List.of()));
    }

    @Test
    void actionsApplyOnACopyAndFailWhole() {
        // A TreeMap copy is used, so the original can be checked after apply.
        Map<String, StoryRules.Value> vars = new TreeMap<>(Map.of("n", StoryRules.Value.of(1), "b", StoryRules.Value.of(false)));
        Map<String, StoryRules.Value> out = StoryRules.apply(vars, List.of(
                action("n", StoryRules.Operation.ADD, StoryRules.Value.of(2)),
                action("b", StoryRules.Operation.TOGGLE, StoryRules.Value.of(true)),
                action("fresh", StoryRules.Operation.SET, StoryRules.Value.of(9))));
        // n goes 1 + 2 = 3, TOGGLE flips b whatever its value, and SET creates "fresh". The input
        // still holds n = 1.
        assertEquals(3, out.get("n").integer);
        assertTrue(out.get("b").bool);
        assertEquals(9, out.get("fresh").integer);
        assertEquals(1, vars.get("n").integer);
        // In order: SET that changes a variable's type, ADD past Integer.MAX_VALUE, and TOGGLE on
        // an undefined variable are each refused.
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(vars,
                List.of(action("n", StoryRules.Operation.SET, StoryRules.Value.of(true)))));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(Map.of("n", StoryRules.Value.of(Integer.MAX_VALUE)),
                List.of(action("n", StoryRules.Operation.ADD, StoryRules.Value.of(1)))));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(vars,
                List.of(action("ghost", StoryRules.Operation.TOGGLE, StoryRules.Value.of(true)))));
    }

    @Test
    void listsAndVariableMapsHaveTheirLimits() {
        StoryRules.Action add = action("n", StoryRules.Operation.ADD, StoryRules.Value.of(1));
        // 64 conditions and 64 actions pass, and 65 actions are refused. A null entry, ADD with a
        // bool value, and LE with a bool value are each refused.
        StoryRules.validate(Collections.nCopies(64, condition("n", StoryRules.Operator.GT, StoryRules.Value.of(0))), Collections.nCopies(64, add));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.validate(List.of(), Collections.nCopies(65, add)));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.validate(Arrays.asList((StoryRules.Condition) null), List.of()));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.validate(List.of(), List.of(action("n", StoryRules.Operation.ADD, StoryRules.Value.of(true)))));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.validate(List.of(condition("b", StoryRules.Operator.LE, StoryRules.Value.of(true))), List.of()));

        Map<String, StoryRules.Value> full = new TreeMap<>();
        // A map holding exactly MAX_VARIABLES entries is valid, and SET on an existing variable
        // still works. A new variable would exceed the limit, so apply throws and the input map
        // stays without "extra".
        for (int i = 0; i < StoryRules.MAX_VARIABLES; i++) full.put("v" + i, StoryRules.Value.of(i));
        StoryRules.validateVariables(full);
        assertEquals(7, StoryRules.apply(full, List.of(action("v0", StoryRules.Operation.SET, StoryRules.Value.of(7)))).get("v0").integer);
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(full, List.of(action("extra", StoryRules.Operation.SET, StoryRules.Value.of(1)))));
        assertFalse(full.containsKey("extra"));
        // A map with an invalid variable name is refused.
        assertThrows(IllegalArgumentException.class, () -> StoryRules.validateVariables(Map.of("1bad", StoryRules.Value.of(1))));
    }
}
