/*
 * Checks InteractionDefinition's normalize, validate, effectiveRadius and copy. invalid() first
 * shows that the default definition passes, then applies one change and expects validate and copy
 * both to throw, so copy refuses bad data too. The last test shows that copy duplicates nested
 * conditions and actions.
 */
package dev.whiteout.interaction;

import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.StoryRules;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class InteractionDefinitionTest {
    private static void invalid(Consumer<InteractionDefinition> change) {
        InteractionDefinition definition = new InteractionDefinition();
        // The default must pass first, so any later failure comes from the change alone.
        definition.validate();
        change.accept(definition);
        assertThrows(IllegalArgumentException.class, definition::validate);
        assertThrows(IllegalArgumentException.class, definition::copy);
    }

    private static StoryRules.Action action(String variable) {
        StoryRules.Action action = new StoryRules.Action();
        action.variable = variable;
        return action;
    }

    @Test
    void normalizeTrimsAndDefaultsButKeepsNumbers() {
        InteractionDefinition d = new InteractionDefinition();
        d.id = " door ";
        d.dimension = "  ";
        d.prompt = "  Open  ";
        d.requiredItem = " minecraft:stick ";
        // Blank optional strings become null, while a blank prompt falls back to DEFAULT_PROMPT
        // instead.
        d.rewardItem = d.radioHook = " ";
        d.conditions = null;
        // normalize leaves a negative radius as it is, so validate still throws afterwards.
        d.radius = -1;
        d.normalize();
        assertEquals("door", d.id);
        assertEquals(InteractionDefinition.DEFAULT_DIMENSION, d.dimension);
        assertEquals("Open", d.prompt);
        assertEquals("minecraft:stick", d.requiredItem);
        assertNull(d.rewardItem);
        assertNull(d.radioHook);
        assertEquals(List.of(), d.conditions);
        assertThrows(IllegalArgumentException.class, d::validate, "negative radius is not rewritten");
        d.prompt = " ";
        assertEquals(InteractionDefinition.DEFAULT_PROMPT, d.normalize().prompt);
    }

    @Test
    void validateHoldsEveryFieldToItsLimit() {
        // ok sits on every accepted edge at once: x 3.0e7, y -4096, radius 64, a 160-character
        // prompt and the largest cooldown.
        InteractionDefinition ok = new InteractionDefinition();
        ok.x = 3.0e7;
        ok.y = -4096;
        ok.radius = 64;
        ok.prompt = "p".repeat(160);
        ok.cooldownTicks = InteractionDefinition.MAX_COOLDOWN_TICKS;
        ok.radioHook = "Radio/1:a";
        ok.validate();
        // Each case below steps just past one limit, such as an ID starting with a digit,
        // uppercase in the dimension, one past x 3.0e7 or y 4096, a NaN, radius 64.5, or counts of
        // 0 or 65.
        invalid(d -> d.id = "1door");
        invalid(d -> d.dimension = "Minecraft:Overworld");
        invalid(d -> d.x = 3.0e7 + 1);
        invalid(d -> d.y = 4097);
        invalid(d -> d.z = Double.NaN);
        invalid(d -> d.radius = Double.NaN);
        invalid(d -> d.radius = 64.5);
        invalid(d -> d.prompt = "p".repeat(161));
        invalid(d -> d.prompt = "  ");
        invalid(d -> d.requiredItem = "");
        invalid(d -> d.rewardItem = "a:b:c");
        invalid(d -> d.requiredCount = 0);
        invalid(d -> d.rewardCount = 65);
        // consumeItem alone is refused on the default definition.
        invalid(d -> d.consumeItem = true);
        invalid(d -> d.cooldownTicks = -1);
        invalid(d -> d.cooldownTicks = InteractionDefinition.MAX_COOLDOWN_TICKS + 1);
        invalid(d -> d.actions.add(action("9")));
        // Text accepted as a radioHook above is refused as an objectiveHook.
        invalid(d -> d.objectiveHook = "Radio/1:a");
        invalid(d -> d.sceneHook = "scene one");
    }

    @Test
    void zeroRadiusMeansDefaultAndCopyIsDeep() {
        InteractionDefinition d = new InteractionDefinition();
        assertEquals(InteractionDefinition.DEFAULT_RADIUS, d.effectiveRadius());
        // Negative zero counts as unset, like 0, and also yields DEFAULT_RADIUS.
        d.radius = -0.0;
        assertEquals(InteractionDefinition.DEFAULT_RADIUS, d.effectiveRadius());
        d.radius = 5;
        assertEquals(5, d.effectiveRadius());
        d.conditions.add(new StoryRules.Condition());
        InteractionDefinition copy = d.copy();
        // A new Condition's value starts as bool true, so changing the copy's value to false and
        // checking the original shows that the two do not share it.
        copy.conditions.getFirst().value.bool = false;
        copy.actions.add(new StoryRules.Action());
        assertTrue(d.conditions.getFirst().value.bool);
        assertTrue(d.actions.isEmpty());
    }
}
