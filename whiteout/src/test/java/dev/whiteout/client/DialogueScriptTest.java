/*
 * Tests DialogueManager.load, which parses the working directory's dialogues.json into the static
 * script list read by scripts() and findById, and saveScript/ensureScript, which write back into
 * that file. keep() saves the file's text, or notes that there was none, and restore() puts that
 * state back after each test. load() wraps the given entries in a "dialogues" object before the
 * manager reads it. Each load replaces the scripts seen by later calls unless the parse fails, in
 * which case the earlier scripts stay.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How dialogues.json is parsed into scripts and how a script is written back (the working dir's file is restored). */
class DialogueScriptTest {
    private static final Path FILE = Path.of("config/whiteout/dialogues.json");
    private String kept;

    @BeforeEach
    void keep() throws Exception { kept = Files.exists(FILE) ? Files.readString(FILE) : null; }

    @AfterEach
    void restore() throws Exception {
        // A null kept means there was no file before the test, so the one the test wrote is
        // deleted.
        if (kept == null) Files.deleteIfExists(FILE); else Files.writeString(FILE, kept);
    }

    private static void load(String dialogues) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"dialogues\":{" + dialogues + "}}");
        DialogueManager.load();
    }

    @Test
    void loadDropsEmptyScriptsAndFillsSpeakersRepliesAndColours() throws Exception {
        load("""
                "empty":{"lines":[1,{}]}, "bare":{"lines":[]}, "odd":7,
                "Guard":{"speaker":"Страж","npc_uuid":"u-1","npc_uuids":["u-0"],"lines":[
                  {"text":"a","color":"#FF0000","auto_reply":{"text":"да","delay_ticks":-5},"prewritten_reply":"нет"},
                  {"speaker":"Сам","text":"b","color":"80FF0000","prewritten_reply":"ладно","reply_next":0},
                  {"text":"c","auto_reply":{"text":" "}}]},
                "Plain":{"lines":[{"text":"x"}]}""");
        // "empty" keeps its one object line; "bare" and the non-object entry are dropped.
        assertEquals(List.of("empty", "Guard", "Plain"), DialogueManager.scripts().stream().map(DialogueManager.Script::id).toList());
        // Lookup ignores case and returns the same Script instance.
        DialogueManager.Script guard = DialogueManager.findById("guard");
        assertSame(guard, DialogueManager.findById("Guard"));
        // Entries from npc_uuids come first and npc_uuid is added after them, giving u-0 then u-1.
        assertEquals(List.of("u-0", "u-1"), guard.npcUuids());
        List<DialogueManager.Line> lines = guard.lines();
        // A line without its own speaker takes the script's speaker. A line speaker such as "Сам"
        // wins.
        assertEquals(List.of("Страж", "Сам", "Страж"), lines.stream().map(DialogueManager.Line::speaker).toList());
        // With no speaker at any level, the script id is used.
        assertEquals("Plain", DialogueManager.findById("Plain").lines().getFirst().speaker());
        // The negative delay becomes 0 and next is -1. When auto_reply is present,
        // prewritten_reply is not used.
        assertEquals(new DialogueManager.AutoReply("да", 0, -1, "", ""), lines.get(0).autoReply());
        // prewritten_reply alone becomes an AutoReply with delay 24, and reply_next gives its
        // next, here 0.
        assertEquals(new DialogueManager.AutoReply("ладно", 24, 0, "", ""), lines.get(1).autoReply());
        // An auto_reply whose text is blank yields no reply.
        assertNull(lines.get(2).autoReply());
        // A six-digit #RRGGBB colour is made fully opaque.
        assertEquals(0xFFFF0000, lines.get(0).color());
        // The eight-digit value without # ends up as 0xFFD77CFF, not as the ARGB it spells.
        assertEquals(0xFFD77CFF, lines.get(1).color());
    }

    @Test
    void aMalformedChoiceAbortsTheWholeReloadAndKeepsThePreviousScripts() throws Exception {
        load("\"kept\":{\"lines\":[{\"text\":\"x\"}]}");
        // An "actions" value that is an object instead of an array fails the whole load, so "next"
        // is not added and "kept" survives.
        load("\"next\":{\"lines\":[{\"text\":\"x\"}]}, \"bad\":{\"lines\":[{\"text\":\"y\",\"choices\":[{\"text\":\"z\",\"actions\":{}}]}]}");
        assertEquals(List.of("kept"), DialogueManager.scripts().stream().map(DialogueManager.Script::id).toList());
        // A variable name starting with a digit fails the load in the same way.
        load("\"next\":{\"lines\":[{\"text\":\"y\",\"choices\":[{\"text\":\"z\",\"actions\":[{\"variable\":\"1bad\"}]}]}]}");
        assertNotNull(DialogueManager.findById("kept"));
        assertNull(DialogueManager.findById("next"));
    }

    @Test
    void saveKeepsTheRestOfTheFileAndWritesWhatLoadReadsBack() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"version\":3,\"dialogues\":{\"other\":{\"lines\":[{\"text\":\"o\"}]}}}");
        List<DialogueManager.Choice> choices = new ArrayList<>(List.of(new DialogueManager.Choice("go", -1, "", "/say hi"),
                new DialogueManager.Choice("once", 2, "other", "", null, null, null, true)));
        // Alpha 0x80 is dropped on save (#123456), the negative auto_reply delay is written as 0,
        // and the default source "npc" is left out.
        DialogueManager.Line line = new DialogueManager.Line("Я", "t", "Я", 0x80123456, "npc", "", choices, new DialogueManager.AutoReply("r", -3, -1, "", ""));
        DialogueManager.Line radio = new DialogueManager.Line("Я", "u", "Я", 0xFF123456, "radio", "ch1", List.of(), null);
        assertTrue(DialogueManager.saveScript(new DialogueManager.Script("s1", List.of("al"), List.of(), List.of(line, radio))));
        String json = Files.readString(FILE);
        assertTrue(json.contains("\"version\": 3") && json.contains("\"other\""), json);
        assertTrue(json.contains("\"color\": \"#123456\"") && json.contains("\"source\": \"radio\"") && json.contains("\"channel\": \"ch1\""), json);
        // Defaults are omitted: no source npc, no prewritten_reply and no next of -1.
        assertFalse(json.contains("\"source\": \"npc\"") || json.contains("prewritten_reply") || json.contains("\"next\": -1"), json);
        JsonObject first = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("dialogues").getAsJsonObject("s1")
                .getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals("{\"text\":\"r\",\"delay_ticks\":0}", first.get("auto_reply").toString());
        // A choice with next -1 is saved without next, and once is written only when true.
        assertEquals("[{\"text\":\"go\",\"command\":\"/say hi\"},{\"text\":\"once\",\"next\":2,\"dialogue\":\"other\",\"once\":true}]", first.get("choices").toString());

        DialogueManager.load();
        DialogueManager.Script back = DialogueManager.findById("s1");
        assertEquals(List.of("al"), back.aliases());
        // After a reload the choices equal the originals, and the colour reads back as opaque.
        assertEquals(choices, back.lines().getFirst().choices());
        assertEquals(0xFF123456, back.lines().getFirst().color());
        assertTrue(back.lines().get(1).radio());
        assertNotNull(DialogueManager.findById("other"));

        // A blank id is not saved.
        assertFalse(DialogueManager.saveScript(new DialogueManager.Script(" ", List.of(), List.of(), List.of(line))));
        // A blank id falls back to "story", and a placeholder line is written to the file.
        assertEquals("story", DialogueManager.ensureScript("  ", null).id());
        assertTrue(Files.readString(FILE).contains("\"story\"") && Files.readString(FILE).contains("Новая сюжетная реплика."));
    }
}
