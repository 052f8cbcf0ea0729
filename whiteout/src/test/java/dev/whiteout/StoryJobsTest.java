/*
 * End-to-end tests that drive the running game with Game inputs: chat commands, key presses,
 * clicks on widgets by caption, and "screen", "frame" and "sounds" dumps whose text is searched.
 * All tests share one world and one store file, so each starts with "close" to leave any open
 * screen, uses ids prefixed jb_, and removes what it created. store() re-parses the saved JSON, so
 * assertions see what reached disk rather than only the game's memory.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Story variables, objectives, their editor, the objectives view, story runtime and checkpoints. */
class StoryJobsTest {
    /**
     * Reads and parses the world's store file on each call. StoreTest uses it too.
     */
    static JsonObject store() throws Exception {
        return JsonParser.parseString(Game.read("world/whiteout-zones.json")).getAsJsonObject();
    }

    /** Clears the open screen's text field with that caption and types the text, as a player does. */
    static void set(String caption, String text) {
        // Finds the widget index as the first token of a screen line that ends with the caption in
        // parentheses and a quote. If several lines match, the last one wins.
        String index = null;
        for (String line : Game.run("screen")) if (line.endsWith("(" + caption + ")\"")) index = line.strip().split(" ")[0];
        assertNotNull(index, caption);
        List<String> keys = new ArrayList<>(List.of("click " + index));
        // Only 24 backspaces are sent, so this clears a field holding up to 24 characters.
        for (int i = 0; i < 24; i++) keys.add("press BACKSPACE");
        keys.add("type " + index + " " + text);
        Game.run(keys.toArray(String[]::new));
    }

    @Test
    void variablesAreSetAddedToggledRemovedAndResetAndABadValueKeepsTheSavedOne() throws Exception {
        Game.run("close", "gamemode creative");
        // jb_n goes 2 + 3 = 5, and toggling false gives true.
        String out = Game.text("/whiteout var set jb_n 2", "/whiteout var add jb_n 3", "/whiteout var set jb_b false",
                "/whiteout var toggle jb_b", "/whiteout var list");
        assertTrue(out.contains("jb_n [INT] = 5") && out.contains("jb_b [BOOL] = true"), out);
        // Setting a bool on an int, toggling an int and adding to a bool each report an error.
        // jb_n keeps 5 both in the game and on disk.
        out = Game.text("/whiteout var set jb_n true", "/whiteout var toggle jb_n", "/whiteout var add jb_b 1", "/whiteout var get jb_n");
        assertTrue(out.contains("[error] Whiteout: Type mismatch: jb_n") && out.contains("[error] Whiteout: TOGGLE needs an existing bool: jb_n")
                && out.contains("[error] Whiteout: ADD needs an existing int: jb_b") && out.contains("jb_n [INT] = 5"), out);
        assertEquals(5, store().getAsJsonObject("storyVariables").getAsJsonObject("jb_n").get("integer").getAsInt());
        // The second remove and the get both report the variable as undefined. The get's error
        // line has no "Whiteout:" prefix.
        out = Game.text("/whiteout var remove jb_b", "/whiteout var remove jb_b", "/whiteout var get jb_b");
        assertTrue(out.contains("Whiteout: Removed: jb_b") && out.contains("[error] Whiteout: Undefined variable: jb_b")
                && out.contains("[error] Undefined variable: jb_b"), out);

        Game.run("/whiteout objective create jb_reset Сброс", "/whiteout objective start jb_reset");
        // Reset removes the variables and sets the started objective back to INACTIVE, while its
        // active flag stays listed as false.
        out = Game.text("/whiteout var reset confirm", "/whiteout var list", "/whiteout objective list");
        assertTrue(out.contains("Story variables and Once flags reset") && !out.contains("jb_n")
                && out.contains("objective.jb_reset.active [BOOL] = false") && out.contains("jb_reset [INACTIVE]"), out);
        assertFalse(store().getAsJsonObject("storyVariables").has("jb_n"));
        Game.run("/whiteout objective remove jb_reset");
    }

    @Test
    void objectivesStartWhenTheirConditionsHoldOneAtATimeAndCompletingRunsTheirActions() throws Exception {
        // jb_gate needs jb_lever eq true and adds 5 to jb_score on completion. jb_camp has no
        // conditions.
        Game.run("close", "gamemode creative", "tick", "/whiteout var set jb_lever false", "/whiteout var set jb_score 0",
                "/whiteout objective create jb_gate Открыть ворота", "/whiteout objective description jb_gate Ворота на севере",
                "/whiteout objective condition add jb_gate jb_lever eq true", "/whiteout objective action add jb_gate complete jb_score add 5",
                "/whiteout objective create jb_camp Разбить лагерь");
        // The operator is typed as the symbol the suggestions offer, quoted.
        assertTrue(Game.text("/whiteout objective condition add jb_gate jb_score \">=\" 0").contains("Objective condition added: jb_gate"));
        assertTrue(Game.text("/whiteout objective start jb_gate").contains("[error] Whiteout: Objective conditions are not met: jb_gate"));
        // Starting jb_camp and then jb_gate leaves only jb_gate active. The two ticks let the
        // new-objective toast render so "frame" can show it.
        Game.run("/whiteout var set jb_lever true", "/whiteout objective start jb_camp", "/whiteout objective start jb_gate", "tick 2");
        String toast = Game.text("frame");
        assertTrue(toast.contains("Новая цель") && toast.contains("Открыть ворота"), toast);
        String out = Game.text("/whiteout objective list", "/whiteout objective update jb_gate Рычаг у стены", "/whiteout objective current");
        // "current" shows the title and the update text joined by a middle dot.
        assertTrue(out.contains("jb_gate [ACTIVE]") && out.contains("jb_camp [INACTIVE]") && out.contains("jb_gate = Открыть ворота · Рычаг у стены"), out);
        // Completion runs the +5 action and clears the current objective. Hiding and then failing
        // jb_camp lists both markers together.
        out = Game.text("/whiteout objective complete jb_gate", "/whiteout var get jb_score", "/whiteout objective current",
                "/whiteout objective hide jb_camp", "/whiteout objective fail jb_camp", "/whiteout objective list");
        assertTrue(out.contains("jb_score [INT] = 5") && out.contains("No active objective") && out.contains("jb_camp [FAILED, HIDDEN]"), out);
        // Cleared conditions and complete actions are saved as empty arrays, not removed.
        Game.run("/whiteout objective condition clear jb_gate", "/whiteout objective action clear jb_gate complete");
        JsonObject gate = store().getAsJsonObject("objectives").getAsJsonObject("jb_gate");
        assertTrue(gate.getAsJsonArray("conditions").isEmpty() && gate.getAsJsonArray("onComplete").isEmpty(), gate.toString());
        Game.run("/whiteout objective remove jb_gate", "/whiteout objective remove jb_camp");
        // Removing the objectives also drops their objective.* flags from the variable list.
        out = Game.text("/whiteout objective list", "/whiteout var list");
        assertFalse(out.contains("jb_gate") || out.contains("jb_camp"), out);
    }

    @Test
    void objectiveEditorSavesItsLogicTestsResetsAndDeletesThroughTheServer() throws Exception {
        Game.run("close", "gamemode survival");
        // In survival the editor command only prints a message, and no screen opens.
        assertTrue(Game.text("/whiteout objectives", "screen").contains("Whiteout: редакторы доступны только в креативе.\nscreen: none"));
        Game.run("gamemode creative", "/whiteout var set jb_key false", "/whiteout objectives", "click + Новая цель");
        set("ID", "jb_door");
        set("Название", "Дверь подвала");
        assertTrue(Game.text("click Сохранить").contains("Цель сохранена: jb_door"));
        // On the logic page a condition on jb_key is added, and under the actions tab a rule on
        // jb_open. Apply commits them and Save stores the objective.
        Game.run("click Логика", "click Условия запуска + START actions  [0/0]");
        set("Variable", "jb_key");
        Game.run("click Add rule", "click Actions: 0");
        set("Variable", "jb_open");
        Game.run("click Add rule", "click Apply", "click Сохранить");
        JsonObject door = store().getAsJsonObject("objectives").getAsJsonObject("jb_door");
        assertEquals("jb_key", door.getAsJsonArray("conditions").get(0).getAsJsonObject().get("variable").getAsString());
        assertEquals("jb_open", door.getAsJsonArray("onStart").get(0).getAsJsonObject().get("variable").getAsString());
        Game.run("click Тест");
        // The condition added with default settings fails while jb_key is false and passes once it
        // is true. Running the start then sets jb_open through the START action.
        assertTrue(Game.text("click Запустить").contains("Whiteout: Objective conditions are not met: jb_door"));
        Game.run("/whiteout var set jb_key true");
        assertTrue(Game.text("click Запустить").contains("START: jb_door"));
        assertTrue(Game.text("/whiteout var get jb_open", "/whiteout objective list").contains("jb_open [BOOL] = true\nWhiteout: Objectives:"));
        assertTrue(Game.text("click Сбросить цель в НЕАКТИВНА", "/whiteout objective list").contains("jb_door [INACTIVE]"));
        // Deleting takes a second, confirming click.
        assertTrue(Game.text("click Удалить", "click Точно удалить?").contains("Цель удалена: jb_door"));
        assertFalse(store().getAsJsonObject("objectives").has("jb_door"));
        Game.run("close");
    }

    @Test
    void pauseMenuObjectivesScreenListsTheActiveObjectiveAndTheCompletedOnes() {
        // Creates one completed and one current objective in survival, then opens the objectives
        // screen from the pause menu.
        Game.run("close", "gamemode survival", "/whiteout objective create jb_past Найти рацию", "/whiteout objective start jb_past",
                "/whiteout objective complete jb_past", "/whiteout objective create jb_now Дойти до маяка",
                "/whiteout objective description jb_now Маяк на утёсе", "/whiteout objective start jb_now", "tick", "press ESCAPE", "click Цели");
        String out = Game.text("screen", "frame");
        // The screen shows the current objective's title and description, and the completed one
        // with a check mark.
        assertTrue(out.contains("ObjectivesScreen") && out.contains("Текущая цель") && out.contains("Дойти до маяка")
                && out.contains("Маяк на утёсе") && out.contains("✓ Найти рацию"), out);
        assertTrue(Game.text("click Назад", "screen").contains("class_433"));
        Game.run("close", "/whiteout objective remove jb_past", "/whiteout objective remove jb_now");
    }

    @Test
    void storyTriggerCommitsItsActionsOnceStartsItsObjectiveAndItsOnceFlagIsCleared() throws Exception {
        // F7 opens the scene editor. A new scene gets a story-signal trigger with id wdlg:jb_sig
        // and an action setting jb_heard.
        Game.run("close", "gamemode creative", "/whiteout objective create jb_signal Ответить на сигнал", "key F7");
        set("ID новой сцены", "_jb_story");
        Game.run("click + Создать сцену", "close", "click Триггеры запуска", "click + Сюжетный сигнал");
        set("UUID / signal", "wdlg:jb_sig");
        Game.run("click Conditions / Variables", "click Actions: 0");
        set("Variable", "jb_heard");
        // Each click on a type caption moves it one step, so the first story action ends one step
        // past SCENE, as OBJECTIVE_START aimed at jb_signal.
        Game.run("click Add rule", "click Apply", "click Story Actions · dialogue / objective / radio / sound", "click Тип: DIALOGUE", "click Тип: SCENE");
        set("ID / канал / sound id", "jb_signal");
        // A second action plays a sound id that no sounds.json defines.
        Game.run("click +", "click Тип: DIALOGUE", "click Тип: SCENE", "click Тип: OBJECTIVE_START", "click Тип: OBJECTIVE_UPDATE",
                "click Тип: OBJECTIVE_COMPLETE", "click Тип: OBJECTIVE_FAIL", "click Тип: RADIO");
        set("ID / канал / sound id", "whiteout:jb_none");
        // One Save for the action editor and one for the scene, then a close for each screen.
        Game.run("click Сохранить", "click Сохранить", "close", "close", "tick");
        // The unknown sound logs an error and plays nothing. The other actions still apply:
        // jb_heard becomes true and jb_signal becomes ACTIVE.
        String out = Game.text("/whiteout dialogue trigger jb_sig", "tick 3", "sounds");
        assertTrue(out.contains("[sound] Unable to play unknown soundEvent: whiteout:jb_none") && !out.contains("sound whiteout:jb_none"), out);
        out = Game.text("/whiteout var get jb_heard", "/whiteout objective list");
        assertTrue(out.contains("jb_heard [BOOL] = true") && out.contains("jb_signal [ACTIVE]"), out);
        // The trigger's Once flag is saved under this key in completedEvents, and the reset button
        // in the trigger screen removes it.
        String key = "\"cutscene_trigger:_jb_story_signal\"";
        assertTrue(store().getAsJsonArray("completedEvents").toString().contains(key));
        Game.run("tick 220", "key F7", "click Триггеры запуска", "click Сбросить Once выбранного", "close", "close");
        assertFalse(store().getAsJsonArray("completedEvents").toString().contains(key));
        Game.run("/whiteout objective remove jb_signal");
    }

    @Test
    void checkpointsRestoreStoryAndPlaceByCommandAndScreenButNotWhileRiding() throws Exception {
        Game.run("close", "gamemode survival");
        // Checkpoints are refused outside creative mode.
        assertTrue(Game.text("/whiteout checkpoint save jb_cp").contains("[error] Whiteout: checkpoints are available only in creative mode."));
        // The checkpoint captures position 30 70 -20, jb_cpv = 1 and the active jb_cpo. Moving,
        // changing the variable and completing the objective are then undone by loading it.
        Game.run("gamemode creative", "tp 30 70 -20", "/whiteout var set jb_cpv 1", "/whiteout objective create jb_cpo Пережить ночь",
                "/whiteout objective start jb_cpo");
        assertTrue(Game.text("/whiteout checkpoint save jb_cp").contains("Whiteout: Checkpoint saved: jb_cp"));
        Game.run("tp 0 64 0", "/whiteout var set jb_cpv 9", "/whiteout objective complete jb_cpo");
        String out = Game.text("/whiteout checkpoint list", "/whiteout checkpoint load jb_cp", "tick", "where",
                "/whiteout var get jb_cpv", "/whiteout objective current");
        assertTrue(out.contains("jb_cp @ 30.0 70.0 -20.0 [minecraft:overworld]") && out.contains("Checkpoint loaded: jb_cp")
                && out.contains("at 30.00 70.00 -20.00") && out.contains("jb_cpv [INT] = 1") && out.contains("jb_cpo = Пережить ночь"), out);
        // The player rides a boat, so loading is refused.
        Game.run("spawn minecraft:oak_boat 31 70 -20 jb_boat", "use entity jb_boat");
        assertTrue(Game.text("/whiteout checkpoint load jb_cp").contains("[error] Whiteout: Leave the vehicle before loading a checkpoint."));

        Game.run("tp 5 64 5", "key F7");
        set("ID новой сцены", "_jb_story");
        // The screen route: Director 2, then Checkpoints. "Save here" records 5 64 5. After a
        // refresh the list shows entries as "id · x y z", which the next clicks select by caption.
        Game.run("click + Создать сцену", "click Director 2 · запись / LookAt / актёры", "click Checkpoints · начать отсюда");
        set("Checkpoint ID", "jb_cp2");
        assertTrue(Game.text("click Сохранить здесь").contains("Checkpoint saved: jb_cp2"));
        assertTrue(Game.text("click Обновить", "screen").contains("\"jb_cp2 · 5 64 5\""));
        Game.run("click jb_cp2 · 5 64 5");
        assertTrue(Game.text("click Удалить").contains("Checkpoint deleted: jb_cp2"));
        // "Start from here" loads jb_cp, closes the screen and moves the player back to 30 70 -20.
        out = Game.text("click jb_cp · 30 70 -20", "click Начать отсюда", "tick", "screen", "where");
        assertTrue(out.contains("Checkpoint loaded: jb_cp") && out.contains("screen: none") && out.contains("at 30.00 70.00 -20.00"), out);
        assertTrue(Game.text("/whiteout checkpoint delete jb_cp").contains("Checkpoint deleted: jb_cp"));
        assertFalse(store().getAsJsonObject("checkpoints").has("jb_cp"));
        // Moves the player back near the origin so later tests start from a known place.
        Game.run("tp 0.5 64 0.5", "/whiteout objective remove jb_cpo");
    }
}
