/*
 * Defines story variables as named bool or int values, conditions that compare a variable with a
 * constant, and actions that SET, ADD or TOGGLE a variable. matches treats a list of conditions as
 * an AND and turns any invalid input into false. apply copies the variables into a key-sorted
 * TreeMap, runs the actions on that copy in list order and then checks the result, so a failed
 * action leaves the caller's map untouched. Value objects have public mutable fields, which is why
 * maps receive copies rather than an action's own value.
 */
package dev.whiteout;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StoryRules {
    /**
     * Upper bound checked by validateVariables, so apply rejects a result whose SET actions push
     * the map past 1024 entries.
     */
    public static final int MAX_VARIABLES = 1024;
    /**
     * Per-list cap on conditions and on actions, enforced by validate(List, List).
     */
    public static final int MAX_RULES = 64;

    public enum Type { BOOL, INT }
    public enum Operator { EQ, NE, GT, GE, LT, LE }
    public enum Operation { SET, ADD, TOGGLE }

    /**
     * Tagged value: type says which of bool or integer is meaningful, and copy, toString and
     * comparisons read only that field. A new Value defaults to BOOL false.
     */
    public static final class Value {
        public Type type = Type.BOOL;
        public boolean bool;
        public int integer;

        public static Value of(boolean value) {
            Value result = new Value();
            result.bool = value;
            return result;
        }

        public static Value of(int value) {
            Value result = new Value();
            result.type = Type.INT;
            result.integer = value;
            return result;
        }

        /**
         * Throws if type was set to null; otherwise builds a fresh Value from only the field the
         * type selects.
         */
        public Value copy() {
            validate();
            return type == Type.BOOL ? of(bool) : of(integer);
        }

        public void validate() {
            if (type == null) throw new IllegalArgumentException("Missing value type");
        }

        @Override
        public String toString() {
            return type == Type.BOOL ? Boolean.toString(bool) : Integer.toString(integer);
        }
    }

    /**
     * Case-insensitive true/false is tried first, then a plain decimal int. "TRUE" gives a bool
     * and "-7" an int, while " 7", "1.5", null or "2147483648" end as IllegalArgumentException
     * because parseInt throws NumberFormatException for each.
     */
    public static Value parse(String text) {
        if ("true".equalsIgnoreCase(text)) return Value.of(true);
        if ("false".equalsIgnoreCase(text)) return Value.of(false);
        try {
            return Value.of(Integer.parseInt(text));
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Expected true, false or a 32-bit integer");
        }
    }

    public static void name(String name) {
        // Whole-string match: one letter or underscore, then up to 63 letters, digits or _ . : -,
        // so 1 to 64 characters in all. "act2:door.open" passes, while "2act" and "" fail.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.:-]{0,63}")) {
            throw new IllegalArgumentException("Variable name: 1-64 characters, letters/digits/_.:-; start with a letter or _");
        }
    }

    public static final class Condition {
        public String variable = "story_flag";
        public Operator operator = Operator.EQ;
        public Value value = Value.of(true);

        public void validate() {
            name(variable);
            if (operator == null || value == null) throw new IllegalArgumentException("Invalid condition");
            value.validate();
            // Bools allow only equality operators, so ordering operators are never applied to the
            // false-below-true order that Boolean.compare gives.
            if (value.type == Type.BOOL && operator != Operator.EQ && operator != Operator.NE) {
                throw new IllegalArgumentException("Bool supports only == and !=");
            }
        }

        public boolean test(Map<String, Value> variables) {
            validate();
            Value actual = variables.get(variable);
            // A missing variable, or one holding the other type, makes every operator false,
            // including NE.
            if (actual == null || actual.type != value.type) return false;
            // Both branches reduce to a sign so one switch serves both types; e.g. actual 5
            // against 3 gives a positive comparison, so GT and GE hold.
            int comparison = value.type == Type.BOOL
                    ? Boolean.compare(actual.bool, value.bool)
                    : Integer.compare(actual.integer, value.integer);
            return switch (operator) {
                case EQ -> comparison == 0;
                case NE -> comparison != 0;
                case GT -> comparison > 0;
                case GE -> comparison >= 0;
                case LT -> comparison < 0;
                case LE -> comparison <= 0;
            };
        }

        public String label() {
            // Renders e.g. "story_flag == true" using symbol and Value.toString.
            return variable + ' ' + symbol(operator) + ' ' + value;
        }
    }

    public static String symbol(Operator operator) {
        return switch (operator) {
            case EQ -> "==";
            case NE -> "!=";
            case GT -> ">";
            case GE -> ">=";
            case LT -> "<";
            case LE -> "<=";
        };
    }

    public static final class Action {
        public String variable = "story_flag";
        public Operation operation = Operation.SET;
        public Value value = Value.of(true);

        /**
         * TOGGLE still requires a non-null value even though apply never reads it.
         */
        public void validate() {
            name(variable);
            if (operation == null || value == null) throw new IllegalArgumentException("Invalid action");
            value.validate();
            if (operation == Operation.ADD && value.type != Type.INT) {
                throw new IllegalArgumentException("ADD requires an integer");
            }
        }

        public void apply(Map<String, Value> variables) {
            validate();
            Value old = variables.get(variable);
            switch (operation) {
                case SET -> {
                    // SET may create a new variable of any type but cannot change the type of an
                    // existing one. It stores a copy, so later edits to this action's value do not
                    // reach the map.
                    if (old != null && old.type != value.type) {
                        throw new IllegalArgumentException("Type mismatch: " + variable);
                    }
                    variables.put(variable, value.copy());
                }
                case ADD -> {
                    if (old == null || old.type != Type.INT) {
                        throw new IllegalArgumentException("ADD needs an existing int: " + variable);
                    }
                    try {
                        // addExact turns wraparound into an exception, e.g. 2147483647 plus 1
                        // fails instead of becoming negative.
                        variables.put(variable, Value.of(Math.addExact(old.integer, value.integer)));
                    } catch (ArithmeticException exception) {
                        throw new IllegalArgumentException("Integer overflow: " + variable);
                    }
                }
                case TOGGLE -> {
                    // ADD and TOGGLE never create variables; the target must already exist with
                    // the matching type.
                    if (old == null || old.type != Type.BOOL) {
                        throw new IllegalArgumentException("TOGGLE needs an existing bool: " + variable);
                    }
                    variables.put(variable, Value.of(!old.bool));
                }
            }
        }

        public String label() {
            // TOGGLE omits the value, giving e.g. "TOGGLE lamp" versus "ADD wood 3".
            return operation + " " + variable + (operation == Operation.TOGGLE ? "" : " " + value);
        }
    }

    public static void validate(List<Condition> conditions, List<Action> actions) {
        // Null lists and lists longer than MAX_RULES are rejected before any element is checked.
        if (conditions == null || actions == null
                || conditions.size() > MAX_RULES || actions.size() > MAX_RULES) {
            throw new IllegalArgumentException("Invalid story rules (max " + MAX_RULES + " per list)");
        }
        for (Condition condition : conditions) {
            if (condition == null) throw new IllegalArgumentException("Null condition");
            condition.validate();
        }
        for (Action action : actions) {
            if (action == null) throw new IllegalArgumentException("Null action");
            action.validate();
        }
    }

    public static void validateVariables(Map<String, Value> variables) {
        if (variables == null || variables.size() > MAX_VARIABLES) {
            throw new IllegalArgumentException("Invalid story variables (max " + MAX_VARIABLES + ")");
        }
        // Checks each key against the name rule and each value for presence and a non-null type.
        variables.forEach((name, value) -> {
            name(name);
            if (value == null) throw new IllegalArgumentException("Null story value");
            value.validate();
        });
    }

    public static boolean matches(Map<String, Value> variables, List<Condition> conditions) {
        // An empty condition list matches, since the loop finds nothing false.
        if (variables == null || conditions == null) return false;
        try {
            for (Condition condition : conditions) {
                if (condition == null || !condition.test(variables)) return false;
            }
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    public static Map<String, Value> apply(Map<String, Value> variables, List<Action> actions) {
        // Passing an empty condition list makes this check only the actions, so all of them are
        // validated before any is run.
        validate(Collections.emptyList(), actions);
        Map<String, Value> result = new TreeMap<>();
        // Copies every value into a fresh TreeMap, so actions change only the copy and the
        // result's keys come out sorted by name.
        variables.forEach((name, value) -> result.put(name, value.copy()));
        // Actions run in list order: a SET followed by an ADD on the same new variable works, but
        // the reverse throws.
        for (Action action : actions) action.apply(result);
        // Validates the whole result, which catches a variable count above MAX_VARIABLES after
        // SETs add names, and any input key that breaks the name rule.
        validateVariables(result);
        return result;
    }

    private StoryRules() {
    }
}
