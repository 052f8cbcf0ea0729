/*
 * Drives the dialogue features end to end through Game, which takes text commands and returns
 * screen and frame dumps as text. edit() merges the fixture scripts in SCRIPTS into the working
 * directory's dialogues.json and reloads it, so each test that relies on those ids calls edit()
 * first. The tests check both what is drawn and the files the game writes: dialogues.json,
 * story_npcs.json, cutscene_triggers.json and cutscene files. These files and the game's variables
 * persist across tests, so each test resets what it reads, such as jgh_key, or writes names unique
 * to that test.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.whiteout.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Talking, playing and triggering dialogues, the dialogue catalog and the story NPC editor. */
class DialogueJobsTest {
    /**
     * Same file the game reads on reload, relative to the working directory.
     */
    private static final Path FILE = Path.of("config/whiteout/dialogues.json");
    private static final String SCRIPTS = """
            {"jgh_npc":{"aliases":["Ворон_jgh"],"lines":[{"speaker":"Ворон","text":"Привет","choices":[
               {"text":"Взять ключ","next":1,"actions":[{"variable":"jgh_key","operation":"SET","value":{"type":"BOOL","bool":true}}]},
               {"text":"Сцена","command":"cutscene:jgh_none"},{"text":"Сигнал","command":"director_signal:jgh_nothing"}]},
               {"speaker":"Ворон","text":"Держи."}]},
             "jgh_hud":{"lines":[{"speaker":"Эхо","text":"Тихо тут."}]},
             "jgh hud":{"lines":[{"speaker":"Эхо","text":"Не видно."}]},
             "jgh_del":{"lines":[{"text":"Удалим."}]},
             "jgh_gone":{"lines":[{"text":"Пропадёт."}]}}""";

    /** Edits dialogues.json as an operator would (the test scripts, and an edit of the example), then reloads resources. */
    private static void edit(String friendText) throws Exception {
        // Closes up to two open screens and lets 150 ticks pass before the file is touched. The
        // tests below use the same wait between HUD plays.
        Game.run("close", "close", "tick 150");
        JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject(), dialogues = root.getAsJsonObject("dialogues");
        // Fixture entries overwrite any entries with the same keys. Every other entry, including
        // the example "Друг", stays.
        JsonParser.parseString(SCRIPTS).getAsJsonObject().entrySet().forEach(e -> dialogues.add(e.getKey(), e.getValue()));
        // Changing the first line of "Друг" gives the catalog's Reset something to undo.
        if (friendText != null) dialogues.getAsJsonObject("Друг").getAsJsonArray("lines").get(0).getAsJsonObject().addProperty("text", friendText);
        Files.writeString(FILE, root.toString());
        Game.run("reload");
    }

    /** The index of the listed widget with that label. */
    private static int widget(String screen, String label) {
        // Screen dumps list widgets as <index> button "<label>". The label is quoted because
        // catalog labels contain parentheses, for example "jgh_hud (1)".
        Matcher m = Pattern.compile("(\\d+) button \"" + Pattern.quote(label) + "\"").matcher(screen);
        // On failure the message shows the label that was sought and the whole dump.
        assertTrue(m.find(), label + "\n" + screen);
        return Integer.parseInt(m.group(1));
    }

    /** Clears the text field at that index and types into it, as a player does. */
    private static void set(int index, String text) {
        Game.run("click " + index);
        // Thirty backspaces clear at most thirty characters, so a longer text in the field would
        // not be fully erased.
        for (int n = 0; n < 30; n++) Game.run("press BACKSPACE");
        Game.run("type " + index + " " + text);
    }

    /** Talks to the NPC up to its second line, where the choices are. */
    private static String talk(String npc) { return Game.text("use entity " + npc, "tick 20", "press ENTER", "tick 15", "frame"); }

    @Test
    void storyNpcEditorWritesALineWithChoiceLogicThatTheNpcThenPlays() throws Exception {
        // Sneaking while using Ann opens the per-NPC menu, not a dialogue. Bob is spawned but
        // never set up, as a control for the last check.
        Game.run("close", "close", "gamemode creative", "tp 700 64 698", "spawn easy_npc:humanoid 700 64 700 Ann_jg4",
                "spawn easy_npc:humanoid 703 64 700 Bob_jg4", "sneak on", "use entity Ann_jg4");
        String out = Game.text("screen");
        assertTrue(out.contains("\"Story NPC: OFF\"") && out.contains("\"Whiteout Story\" (inactive)") && out.contains("\"Director Actor\""), out);
        Game.run("click Story NPC: OFF", "click Whiteout Story", "click Редактор реплик");
        // Turning on Story NPC records Ann by name in story_npcs.json.
        assertTrue(Game.read("config/whiteout/story_npcs.json").contains("\"name\": \"Ann_jg4\""));
        set(4, "Ключ у меня.");
        Game.run("click 18");
        set(4, "Решай.");
        Game.run("click Ответ: Без ответа");
        set(6, "Беру ключ");
        Game.run("click 14");
        set(6, "Открыть дверь");
        // The name typed here starts with a digit, which the next check expects to be refused.
        Game.run("click 12", "click Условия / действия ответа", "click Conditions / Variable Actions", "click Actions: 0", "type 5 1jg4");
        // "1jg4" is only four characters yet is refused, so the name rule checks more than the
        // 1-64 length in the hint.
        assertTrue(Game.text("click Add rule", "frame").contains("Variable name: 1-64 characters"), "a bad name is refused");
        set(5, "jg4_key");
        // The first choice gets an action that sets jg4_key, and the second choice gets a
        // condition on it, as the JSON check below confirms.
        Game.run("click Add rule", "click Apply", "click Сохранить", "click 13", "click Условия / действия ответа",
                "click Conditions / Variable Actions", "type 5 jg4_key", "click Add rule", "click Apply", "click Сохранить");
        assertTrue(Game.text("screen").contains("\"Открыть дверь (Ответ игрока)\""), "the choices are still there");
        Game.run("press ESCAPE", "close", "close", "sneak off");
        // Parsing and re-serialising makes the JSON compact, so the substring checks do not depend
        // on how the file is indented.
        String file = JsonParser.parseString(Game.read(FILE.toString())).toString();
        assertTrue(file.contains("{\"text\":\"Беру ключ\",\"actions\":[{\"variable\":\"jg4_key\",\"operation\":\"SET\"")
                && file.contains("{\"text\":\"Открыть дверь\",\"conditions\":[{\"variable\":\"jg4_key\",\"operator\":\"EQ\""), file);
        out = talk("Ann_jg4");
        // While jg4_key is unset the conditioned choice is hidden, and choice numbering starts at
        // 1.
        assertTrue(out.contains("1. Беру ключ") && !out.contains("Открыть дверь"), out);
        // Picking choice 1 runs its SET action, and the variable reads back as a BOOL true.
        assertTrue(Game.text("press 1", "tick 30", "/whiteout var get jg4_key").contains("jg4_key [BOOL] = true"));
        // With the condition now met, the second choice shows up as number 2.
        assertTrue(talk("Ann_jg4").contains("2. Открыть дверь"));
        // Using an NPC that has no story setup opens no screen.
        assertEquals("screen: none", Game.text("close", "use entity Bob_jg4", "screen"));
    }

    @Test
    void talkingByKeyAndToAnNpcWithChoicesCommitsAndCommands() throws Exception {
        edit(null);
        // edit(null) leaves the example text in place.
        assertTrue(Game.read(FILE.toString()).contains("\"Эй. Наконец-то ты пришёл.\""));
        // Key K starts the example dialogue with no NPC involved.
        String out = Game.text("key K", "tick 15", "frame");
        assertTrue(out.contains("Эй. Наконец-то ты пришёл.") && out.contains("Enter / Space — дальше"), out);
        out = Game.text("press ENTER", "tick 15", "frame");
        assertTrue(out.contains("1. Да, слышу.") && out.contains("2. Кто ты?"), out);
        // Choice 2 leads to its reply, and ENTER on the last line closes the dialogue.
        out = Game.text("press 2", "tick 30", "frame", "press ENTER", "screen");
        assertTrue(out.contains("Тогда иди к старой станции") && out.endsWith("screen: none"), out);

        // The villager's name matches the alias of jgh_npc. jgh_key is set to false first so that
        // the choice's effect can be seen.
        Game.run("spawn minecraft:villager 600 64 600 Ворон_jgh", "tp 601 64 601", "/whiteout var set jgh_key false");
        out = Game.text("use entity Ворон_jgh", "screen", "tick 5", "frame");
        assertTrue(out.contains("DialogueScreen \"jgh_npc\"") && out.contains("3. Сигнал"), out);
        // The frame dump gives each drawn text as "text <x> <y> ...", and these coordinates let
        // the choice be clicked with the mouse instead of by key.
        Matcher choice = Pattern.compile("text (\\d+) (\\d+) 1\\. Взять ключ").matcher(out);
        assertTrue(choice.find());
        out = Game.text("click " + choice.group(1) + " " + choice.group(2), "tick 5", "frame", "/whiteout var get jgh_key");
        assertTrue(out.contains("Держи.") && out.contains("jgh_key [BOOL] = true"), out);
        out = Game.text("close", "use entity Ворон_jgh", "tick 5", "press 2", "screen");
        // A cutscene id that is not found is reported, and the dialogue closes anyway.
        assertTrue(out.contains("катсцена не найдена: jgh_none") && out.endsWith("screen: none"), out);
        // The director signal with an unknown id also ends the dialogue.
        assertTrue(Game.text("use entity Ворон_jgh", "tick 5", "press 3", "screen").endsWith("screen: none"));
    }

    @Test
    void playShowsTheHudAndTriggerSignalsABoundSceneButBadIdsAreDropped() throws Exception {
        edit(null);
        // play shows the line on the HUD without opening a screen.
        String out = Game.text("/whiteout dialogue play jgh_hud", "screen", "tick 8", "frame");
        assertTrue(out.contains("screen: none") && out.contains("Тихо тут."), out);
        // The id with a space never shows its line.
        assertFalse(Game.text("tick 150", "/whiteout dialogue play jgh hud", "tick 8", "frame").contains("Не видно"));
        out = Game.text("/whiteout dialogues", "screen");
        // In the catalog, the widget right after a script's label (index + 1) leads to the trigger
        // screen used for binding.
        Game.run("click " + (widget(out, "jgh_hud (1)") + 1), "click 0", "click 0", "click 1");
        out = Game.text("screen", "click Привязать", "frame");
        assertTrue(out.contains("Триггер: Сюжетный сигнал / команда") && out.contains("Одноразовый: НЕТ") && out.contains("Создан триггер: wdlg_jgh_hud"), out);
        // Binding stores a trigger whose target is wdlg:<dialogue id>.
        assertTrue(Game.read("config/whiteout/cutscene_triggers.json").contains("\"target\": \"wdlg:jgh_hud\""));
        // The trigger command plays the dialogue through the trigger that was just bound.
        out = Game.text("close", "close", "/whiteout dialogue trigger jgh_hud", "tick 8", "frame");
        assertTrue(out.contains("Тихо тут."), out);
        Game.run("tick 150");
        // An id in Cyrillic plays, and its signal trigger bound from the catalog fires.
        assertTrue(Game.text("/whiteout dialogue play Друг", "screen").contains("DialogueScreen \"Друг\""));
        out = Game.text("close", "/whiteout dialogues", "screen");
        Game.run("click " + (widget(out, "Друг (4)") + 1), "click 0", "click 0", "click 1", "click Привязать", "close", "close");
        // With the Cyrillic id bound the same way, the trigger opens its dialogue screen.
        assertTrue(Game.text("/whiteout dialogue trigger Друг", "tick 8", "screen").contains("DialogueScreen \"Друг\""));
        Game.run("close");
    }

    @Test
    void catalogBindsDeletesResetsAndReportsAMissingScript() throws Exception {
        edit("jgh изменено");
        String out = Game.text("/whiteout dialogues", "screen");
        assertTrue(out.contains("DialogueCatalogScreen \"Dialogues\"") && out.contains("\"Друг (4)\""), out);
        Game.run("click " + (widget(out, "jgh_del (1)") + 1));
        out = Game.text("screen", "click Привязать", "frame");
        assertTrue(out.contains("DialogueTriggerScreen") && out.contains("Создан триггер: wdlg_jgh_del"), out);
        // Binding also writes a cutscene file named wdlg_<id>.json.
        assertTrue(Files.exists(Path.of("config/whiteout/cutscenes/wdlg_jgh_del.json")));

        out = Game.text("close", "screen");
        // The widget two after the label (index + 2) opens a confirm screen, and Delete removes
        // the script from dialogues.json.
        out = Game.text("click " + (widget(out, "jgh_del (1)") + 2), "screen", "click Delete", "frame");
        assertTrue(out.contains("DialogueDeleteConfirmScreen") && out.contains("Deleted: jgh_del"), out);
        assertFalse(Game.read(FILE.toString()).contains("jgh_del"));

        out = Game.text("screen");
        // Reset on the example restores its shipped text and keeps the other entries, such as
        // jgh_gone.
        Game.run("click " + (widget(out, "Друг (4)") + 2), "click Reset");
        String file = Game.read(FILE.toString());
        assertTrue(file.contains("Эй. Наконец-то ты пришёл.") && !file.contains("jgh изменено") && file.contains("jgh_gone"), file);

        out = Game.text("screen");
        Game.run("click " + (widget(out, "jgh_gone (1)") + 2));
        // Removes jgh_gone from the file while its confirm screen is still open, so Delete finds
        // nothing to delete.
        JsonObject root = JsonParser.parseString(Game.read(FILE.toString())).getAsJsonObject();
        root.getAsJsonObject("dialogues").remove("jgh_gone");
        Files.writeString(FILE, root.toString());
        out = Game.text("click Delete", "screen", "frame");
        assertTrue(out.contains("DialogueDeleteConfirmScreen") && out.contains("Dialogue not found"), out);
        Game.run("close", "close");
    }
}
