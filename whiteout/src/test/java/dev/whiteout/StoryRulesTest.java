package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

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
        assertTrue(StoryRules.parse("TRUE").bool);
        assertEquals(-7, StoryRules.parse("-7").integer);
        assertThrows(IllegalArgumentException.class, () -> StoryRules.parse("2147483648"));
        StoryRules.name("_door.open:1");
        assertThrows(IllegalArgumentException.class, () -> StoryRules.name("1door"));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.name("a".repeat(65)));
    }

    @Test
    void conditionsCompareByTypeAndOrder() {
        Map<String, StoryRules.Value> vars = Map.of("n", StoryRules.Value.of(5), "b", StoryRules.Value.of(true));
        assertTrue(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.GE, StoryRules.Value.of(5)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("n", StoryRules.Operator.GT, StoryRules.Value.of(5)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("b", StoryRules.Operator.EQ, StoryRules.Value.of(1)))));
        assertFalse(StoryRules.matches(vars, List.of(condition("missing", StoryRules.Operator.EQ, StoryRules.Value.of(true)))));
        // Bools have no order: an invalid condition is a failed match, not an error.
        assertFalse(StoryRules.matches(vars, List.of(condition("b", StoryRules.Operator.GT, StoryRules.Value.of(false)))));
        assertTrue(StoryRules.matches(vars, List.of()));
    }

    @Test
    void actionsApplyOnACopyAndFailWhole() {
        Map<String, StoryRules.Value> vars = new TreeMap<>(Map.of("n", StoryRules.Value.of(1), "b", StoryRules.Value.of(false)));
        Map<String, StoryRules.Value> out = StoryRules.apply(vars, List.of(
                action("n", StoryRules.Operation.ADD, StoryRules.Value.of(2)),
                action("b", StoryRules.Operation.TOGGLE, StoryRules.Value.of(true)),
                action("fresh", StoryRules.Operation.SET, StoryRules.Value.of(9))));
        assertEquals(3, out.get("n").integer);
        assertTrue(out.get("b").bool);
        assertEquals(9, out.get("fresh").integer);
        assertEquals(1, vars.get("n").integer);
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(vars,
                List.of(action("n", StoryRules.Operation.SET, StoryRules.Value.of(true)))));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(Map.of("n", StoryRules.Value.of(Integer.MAX_VALUE)),
                List.of(action("n", StoryRules.Operation.ADD, StoryRules.Value.of(1)))));
        assertThrows(IllegalArgumentException.class, () -> StoryRules.apply(vars,
                List.of(action("ghost", StoryRules.Operation.TOGGLE, StoryRules.Value.of(true)))));
    }
}
