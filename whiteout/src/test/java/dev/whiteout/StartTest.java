/*
 * Runs the mod in the launched game through Game.text and Game.run, which send console-style
 * inputs and return their output. The tests check that a typed command sets a variable, that it
 * reaches the world's store file, and that a variable name starting with a digit is refused with
 * an error. A second test checks that the pause menu opened with ESCAPE shows the objectives
 * button.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The mod loads through the launcher, its commands run, its store saves, its mixins apply. */
class StartTest {
    @Test
    void typedCommandRunsTheModAndSavesTheWorldStory() throws Exception {
        String out = Game.text("/whiteout var set start_flag true", "/whiteout var get start_flag");
        assertTrue(out.contains("start_flag [BOOL] = true"), out);
        assertTrue(Game.read("world/whiteout-zones.json").contains("\"start_flag\""));
        assertTrue(Game.text("/whiteout var set 1bad true").contains("[error] Whiteout: Variable name"));
    }

    @Test
    void pauseMenuCarriesTheObjectivesButtonFromItsMixin() {
        String out = Game.text("close", "press ESCAPE", "screen");
        assertTrue(out.contains("Цели"), out);
        Game.run("close");
    }
}
