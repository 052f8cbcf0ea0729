/*
 * End-to-end tests of the forest loop. They drive a running client through Game.run/Game.text and
 * check chat, the screen listing, the player position and world/whiteout-forest-loop.json. One
 * test covers the /whiteout forest commands and recovery from a bad file, one the route editor
 * reached through the meteoresonator item, and one a crossing walked by teleports tick by tick.
 * openForest, set and newRoute script the screens, and leave restores the default window size and
 * creative mode after each test.
 */
package dev.whiteout.forest;

import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The forest loop command, its route editor and a crossing walked over ticks. */
class ForestJobsTest {
    private static final String FILE = "world/whiteout-forest-loop.json";

    /** In creative at x y z, with a window tall enough for the route editor, the forest screen open. */
    static void openForest(String at) {
        // The larger window leaves room for the route editor's widgets.
        Game.run("close", "close", "close", "window 640 400", "gamemode creative", "tp " + at, "give whiteout:meteoresonator");
        // The loop has no body: its condition sends "slot 1", "slot 2", … and stops at the first
        // slot whose reply mentions the item, or after slot 9.
        for (int slot = 1; slot <= 9 && !Game.text("slot " + slot).contains("meteoresonator"); slot++) { }
        Game.run("use item", "click Лес: цикл");
    }

    /** Clears text field i and types the text, as a player does. */
    static void set(int i, String text) {
        Game.run("click " + i);
        // Twenty-four backspaces clear at most 24 characters of existing text.
        for (int n = 0; n < 24; n++) Game.run("press BACKSPACE");
        Game.run("type " + i + " " + text);
    }

    /** A new route here under that name, its exit 128 blocks south; gated on that variable when given. */
    static String newRoute(String at, String name, String gateVariable) {
        openForest(at);
        Game.run("click + Переход");
        set(0, name);
        if (gateVariable != null) {
            // Fields 10 and 13 appear only once the gate is switched on; they take the gate
            // variable and the dialogue to open when the gate fails.
            Game.run("click Story Gate: ВЫКЛ");
            set(10, gateVariable);
            set(13, "Друг");
        }
        // Returns the save's chat line together with the screen listing, so callers can check
        // both.
        return Game.text("click Сохранить", "screen");
    }

    @AfterEach
    void leave() { Game.run("close", "close", "close", "window 427 240", "gamemode creative"); }

    @Test
    void forestCommandSwitchesSavesReloadsAndReportsABadFile() throws Exception {
        String out = Game.text("/whiteout forest disable", "/whiteout forest status");
        // Disabling persists at once; status adds the route count after the on/off state.
        assertTrue(out.contains("Forest Loop: ВЫКЛ\n") && out.contains("Forest Loop: ВЫКЛ, переходов: "), out);
        String saved = Game.read(FILE);
        assertTrue(saved.contains("\"enabled\": false"), saved);
        // An unreadable format makes reload fail. Status then keeps the last state and appends " ·
        // " with the error, and enable logs the error once without a doubled prefix.
        Files.writeString(Path.of(FILE), "{\"version\": 2}");
        out = Game.text("/whiteout forest reload", "/whiteout forest status", "/whiteout forest enable");
        assertTrue(out.contains("ВЫКЛ, переходов: ") && out.contains(" · Forest Loop: неверный формат"), out);
        assertTrue(out.contains("[error] Forest Loop: неверный формат") && !out.contains("Forest Loop: Forest Loop"), out);
        // Writing back the saved text lets the next reload succeed and clears the error suffix.
        Files.writeString(Path.of(FILE), saved);
        out = Game.text("/whiteout forest reload", "/whiteout forest enable", "/whiteout forest status");
        assertTrue(out.contains("Forest Loop: файл перечитан") && out.contains("Forest Loop: ВКЛ, переходов: "), out);
        assertFalse(out.contains(" · "), out);
        assertTrue(Game.read(FILE).contains("\"enabled\": true"));
    }

    @Test
    void routeEditorSavesRefusesTogglesAndDeletesARoute() throws Exception {
        String out = newRoute("5000 70 5000", "JdRoute", null);
        assertTrue(out.contains("Forest Loop: сохранено JdRoute") && out.contains("\"JdRoute · SOUTH\""), out);
        assertTrue(Game.read(FILE).contains("\"name\": \"JdRoute\""));
        // An exit where the player stands is no offset at all.
        out = Game.text("click + Переход", "click Я: выход", "click Сохранить", "frame", "click Отмена");
        // Placing the exit at the player's own spot is refused, since entry and exit would
        // coincide.
        assertTrue(out.contains("Выход: вход и выход должны быть разделены"), out);
        out = Game.text("click Система: ВКЛ", "click Ранний preload: ВКЛ · 80 блоков", "screen");
        assertTrue(out.contains("Forest Loop: ранний preload ВЫКЛ") && out.contains("\"Система: ВЫКЛ\""), out);
        // Both toggles are written to the file immediately.
        assertTrue(Game.read(FILE).contains("\"preloadEnabled\": false") && Game.read(FILE).contains("\"enabled\": false"));
        // Switches both back on, so later tests start with the system and preload enabled.
        Game.run("click Система: ВЫКЛ", "click Ранний preload: ВЫКЛ");
        out = Game.text("click JdRoute · SOUTH", "click Удалить", "click Точно удалить?", "screen");
        assertTrue(out.contains("Forest Loop: переход удалён") && !out.contains("JdRoute"), out);
        assertFalse(Game.read(FILE).contains("JdRoute"));
        assertTrue(Game.read(FILE).contains("\"preloadEnabled\": true"));
    }

    @Test
    void walkingAcrossARouteTeleportsAndAFailedGateOpensItsDialogue() {
        assertTrue(newRoute("5100 70 5000", "JdGate", "jd3_gate").contains("сохранено JdGate"));
        // Stone under both possible landing points, 128 blocks north and south of the route.
        Game.run("close", "close", "close", "setblock 5100 69 4872 minecraft:stone", "setblock 5100 69 5128 minecraft:stone");
        // The three teleports step the player across z 5000 one tick at a time, as walking would.
        Game.run("gamemode survival", "tp 5100.5 70 4998.5", "tick", "tp 5100.5 70 4999.5", "tick", "tp 5100.5 70 5000.7", "tick 3");
        String out = Game.text("screen", "where", "frame");
        // With jd3_gate unset, the crossing opens the gate's dialogue and leaves the player at z
        // 4872.70.
        assertTrue(out.contains("screen dev.whiteout.client.DialogueScreen \"Друг\"") && out.contains("at 5100.50 70.00 4872.70"), out);
        assertFalse(out.contains("[crash]"), out);
        // With the gate variable set, the same crossing, made after 41 ticks, sends the player to
        // z 5128.70 with no screen open.
        Game.run("close", "/whiteout var set jd3_gate true", "tp 5100.5 70 4998.5", "tick 41", "tp 5100.5 70 4999.5", "tick",
                "tp 5100.5 70 5000.7", "tick 3");
        out = Game.text("screen", "where", "frame");
        assertTrue(out.contains("screen: none") && out.contains("at 5100.50 70.00 5128.70"), out);
        openForest("5100 70 5128");
        assertTrue(Game.text("click JdGate · SOUTH", "click Удалить", "click Точно удалить?").contains("переход удалён"));
    }
}
